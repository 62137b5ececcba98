/*
 * Attaches one or more proof-of-payment files to a transaction, linking them to the transaction's
 * newest active receipt when one exists. The constructor that takes a transaction id runs load,
 * which reads the transaction to title the panel, looks up the receipt id and applies the
 * configured per-file size limit to the chooser. insertOrUpdate then checks the ids and files,
 * reads each file into an RMIFile and hands the list to TransacaoComprovanteManager inside a
 * Loader. The window closes only after that call succeeds.
 */
package financeiro.gui.cadastros.comprovante;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.file.RMIFile;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.config.FinanceiroPerfil;
import financeiro.manager.TransacaoComprovanteManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.chooser.MultiFileChooser;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "transacao.comprovante.anexar")
public class FrameCadastroTransacaoComprovante extends FrameCadastroModelo2 {

	/**
	 * Set only by the three-argument constructor; without it load does nothing and saving is
	 * refused.
	 */
	private Integer idTransacao;
	/**
	 * Stays null when the transaction has no active receipt; the attachment is then saved against
	 * the transaction alone.
	 */
	private Integer idTransacaoRecebimento;

	private Panel panel;
	private MultiFileChooser mfc;

	public FrameCadastroTransacaoComprovante(Window window, boolean modal) {
		super(window, modal);
	}
	
	public FrameCadastroTransacaoComprovante(Window window, boolean modal, Integer idTransacao) {
		super(window, modal);
		this.idTransacao = idTransacao;
		load();
	}

	/**
	 * Uses panel and mfc, so initComponents must already have built them when this runs. Any
	 * failure here is shown to the user and leaves the form open with its default title.
	 */
	private void load() {
		if (idTransacao == null) {
			return;
		}
		
		try {
			Transacao t = new Transacao();
			t.setIdTransacao(idTransacao);
			t = with().findByOnlyPrimaryKey(t, Session.getUsuario());
			String parcela = t.getNumeroParcela();
			String data = new SimpleDateFormat("dd/MM/yyyy").format(t.getDataVencimento());
			// Turns the decimal point into a comma for display, so a value whose text is "150.5"
			// shows as "R$ 150,5".
			String valor = t.getValorPago().toString().replaceAll("\\.", ",");
			panel.setLineBorderTitle("Parcela (" + parcela + ") - Venc. " + data + " - R$ "+valor+"");
			
			TransacaoRecebimento tr = new TransacaoRecebimento();
			tr.setIdTransacao(idTransacao);
			// Results are ordered by creation date, newest first, so get(0) below is the most
			// recently created active receipt.
			ArrayList<TransacaoRecebimento> recebimentos = with().findByOthersFields(tr, Session.getUsuario(),
					" tr.status = 'ATIVO' ", " tr.data_criacao DESC", 1);
			if (Validate.isNotEmpty(recebimentos)){
				idTransacaoRecebimento = recebimentos.get(0).getIdTransacaoRecebimento();
			}
			
			
			ConfiguracaoFinanceiro config = FinanceiroPerfil.getConfig();
			/*
			 * Ajustando o limite maximo do tamanho de cada arquivo do MultiFileChooser
			 */
			if (config != null){
				mfc.setMaxFileSize(config.getTamanhoMaximoAnexoComprovantePagamento());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
		}
	}

	@Override
	public boolean insertOrUpdate() {
		// Only load sets idTransacaoRecebimento, and only when idTransacao is set, so in practice
		// this fires when the form was opened without a transaction id.
		if (idTransacao == null && idTransacaoRecebimento == null) {
			MessagesDialog.errorMessage("Nenhum Código de Transação ou Recebimento informados.");
			return false;
		}
		if (Validate.isEmpty(mfc.getSelectedFiles())) {
			MessagesDialog.informMessage(this, "Nenhum Arquivo Anexado. É obrigatório anexar um arquivo.");
			return false;
		}
		ArrayList<RMIFile> comprovantes = new ArrayList<>(0);
		// A file that cannot be read stops the save and is reported to the user. The check below
		// covers the case where no file was loaded.
		for (File f : mfc.getSelectedFiles()) {
			try {
				comprovantes.add(new RMIFile(f));
			} catch (IOException e) {
				e.printStackTrace();
				MessagesDialog.errorMessage(this, "Não foi possível ler o arquivo " + f.getName() + ". " + e.getMessage());
				return false;
			}
		}
		
		if (Validate.isEmpty(comprovantes)) {
			MessagesDialog.informMessage(this, "Nenhum Arquivo Anexado. É obrigatório anexar um arquivo.");
			return false;
		}
		
		// The upload runs inside the Loader. On a RemoteException or GenericException the error is
		// shown, and the form stays open with its files still selected so the user can retry.
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(TransacaoComprovanteManager.class).addComprovantes(comprovantes, idTransacao,
							idTransacaoRecebimento, Session.getUsuario());
					MessagesDialog.successMessage(getWindow(), "Comprovantes Anexados com sucesso");
					// The qualified this is needed because a bare this here would refer to the
					// Loader.
					FrameCadastroTransacaoComprovante.this.dispose();
				} catch (RemoteException | GenericException e) {
					e.printStackTrace();
					MessagesDialog.errorMessage(getWindow(), e.getMessage());
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Gravando...";
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
		
		// Returns false on every path, including a successful upload, because closing the window
		// on success is done by dispose inside the Loader.
		return false;
	}

	@Override
	public void initComponents() {
		initTelaInfo("Comprovantes", "Anexação de comprovante", "anexo_32.png");

		panelCenter.setLayout(new GridBagLayout());

		panel = new Panel();
		panel.setLineBorderTitle("Comprovantes");

		mfc = new MultiFileChooser(this, 2);
		mfc.setPreferredSizePanelDragAndDrop(400, 50);
		mfc.setPreferredSizeTable(400, 150);
		panel.add(mfc, grid().line(2).col(1).expandAll());
		
		// Save becomes the attach action and back becomes cancel/skip. The inherited edit, cancel,
		// delete and insert buttons are removed below.
		btSalvar.setText("Anexar e Salvar");
		btVoltar.setText("Cancelar/Pular");
		
		panelCenter.add(panel, grid().expandAll());
		
		panelSouth.remove(btEditar);
		panelSouth.remove(btCancel);
		panelSouth.remove(btApagar);
		panelSouth.remove(btInsert);
	}

}
