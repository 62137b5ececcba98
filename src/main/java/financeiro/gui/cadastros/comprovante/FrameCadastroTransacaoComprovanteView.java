/*
 * Lists the active attachments of a transaction and lets the user open or remove them. load
 * queries TransacaoComprovante rows with status ATIVO, skipping those tied to an inactive receipt,
 * and posts the result to the table on the Swing event thread. Download fetches the selected row's
 * content through StorageManager, writes it to a temporary file and opens it. Remove asks for
 * confirmation, calls TransacaoComprovanteManager and then reruns load so the table reflects the
 * deletion. The form is read-only: insertOrUpdate saves nothing and the save button is removed.
 */
package financeiro.gui.cadastros.comprovante;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.manager.storage.StorageManager;
import base.persistencia.tables.file.RMIFile;
import base.security.Session;

import financeiro.manager.TransacaoComprovanteManager;
import financeiro.persistencia.tables.TransacaoComprovante;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;

import org.jfree.ui.DateCellRenderer;

@Permissao(type = "FORM", value = "transacao.comprovante.visualizar")
public class FrameCadastroTransacaoComprovanteView extends FrameCadastroModelo2 {

	/**
	 * Set only by the three-argument constructor; when it is null load leaves the table empty.
	 */
	private Integer idTransacao;

	protected Panel panel;
	protected TableBase tableAnexos;
	protected Scroll scrollAnexos;

	protected Botao btDownload;
	protected Botao btRemover;

	public FrameCadastroTransacaoComprovanteView(Window window, boolean modal) {
		super(window, modal);
	}

	public FrameCadastroTransacaoComprovanteView(Window window, boolean modal, Integer idTransacao) {
		super(window, modal);
		this.idTransacao = idTransacao;
		load();
	}

	/**
	 * May run off the event thread, since removerArquivo calls it from a Loader. For that reason
	 * the table and the error dialog are updated through SwingUtilities.invokeLater.
	 */
	protected void load() {
		if (idTransacao != null) {
			try {
				TransacaoComprovante tc = new TransacaoComprovante();
				tc.setIdTransacao(idTransacao);
				// Filters on the attachment's own status, so removed attachments with a non-ATIVO
				// status are not listed.
				tc.setStatus("ATIVO");
				// The always-true base lets each extra condition start with "and".
				String where = " 1=1 ";
				/*
				 * So mostra os recebimentos vinculados aos comprovantes quando o recebimento nao for do tipo INATIVO.
				 */
				where += " and (tc.id_transacao_recebimento is null or tr.status <> 'INATIVO') ";
				
				ArrayList<TransacaoComprovante> comprovantes = with().findByOthersFields(tc, Session.getUsuario(), where, null, null);
				// comprovantes is captured by the lambda, so the table gets exactly this query's
				// result, even when that result is empty.
				SwingUtilities.invokeLater(() -> tableAnexos.setDados(comprovantes));
				
			} catch (Exception e) {
				// Errors are printed and shown to the user, and the table keeps its previous rows.
				e.printStackTrace();
				SwingUtilities.invokeLater(() -> MessagesDialog.showException(window, e));
			}
		}
	}

	@Override
	public boolean insertOrUpdate() {
		// Nothing is editable here, so saving always reports false.
		return false;
	}

	@Override
	public void initComponents() {
		initTelaInfo("Comprovantes", "Selecione os arquivos...", "anexo_32.png");

		panelCenter.setLayout(new GridBagLayout());

		btDownload = new Botao(this);
		btDownload.setText("Download");
		btDownload.addActionListener(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				downloadArquivo();
			}
		});

		// This button carries its own permission key, separate from the form's view permission.
		btRemover = new Botao(this, "Remover", "", 'R', "transacao.comprovante.remover");
		btRemover.addActionListener(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				removerArquivo();
			}
		});

		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("...", "$nr", 5));
		columns.add(new CellConfig("Comprovante", "nomeArquivoLegivel", 400));
		columns.add(new CellConfig("Cód. Recebimento", "idTransacaoRecebimento", 200));
		columns.add(new CellConfig("Usuário", "_usuario", 200));
		columns.add(new CellConfig("Data", "data_criacao", 200));

		tableAnexos = new TableBase();
		tableAnexos.setColumnsConfig(columns, false);
		// The renderer is keyed by column title, so it must match the "Data" title used in the
		// column list above.
		tableAnexos.addCellRenderer("Data", new DateCellRenderer(new SimpleDateFormat("dd/MM/yyyy HH:mm")));
		
		// A double-click opens the clicked attachment, through the same path as the Download
		// button.
		tableAnexos.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				downloadArquivo();
			}
		});

		scrollAnexos = new Scroll(tableAnexos);
		scrollAnexos.setPreferredSize(600, 300);

		panel = new Panel();
		panel.setLineBorderTitle("Anexos");
		panel.add(scrollAnexos, grid().line(0).col(0));

		panelCenter.add(panel);

		// Back is removed and then added again after the new buttons, so the order reads Download,
		// Remover, back.
		panelSouth.remove(btSalvar);
		panelSouth.remove(btVoltar);

		panelSouth.add(btDownload);
		panelSouth.add(btRemover);
		panelSouth.add(btVoltar);
	}

	/**
	 * Works on the single selected row; with no selection the user is prompted and nothing is sent
	 * to the server.
	 */
	protected void removerArquivo() {
		TransacaoComprovante tc = (TransacaoComprovante) tableAnexos.getOnlySelectedItem();
		if (tc == null) {
			MessagesDialog.informMessage(this, "Selecione um arquivo.");
			return;
		}

		// Declining the confirmation returns before any server call.
		if (!MessagesDialog.confirmMessageSimNao(this, "Remover",
				"Deseja realmente remover o comprovante? Esta oepração não poderá ser desfeita.")) {
			return;
		}

		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(TransacaoComprovanteManager.class).removerComprovante(tc, Session.getUsuario());
					// Reloading rebuilds the table from the server, so the removed row disappears
					// only if the removal succeeded.
					load();
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(getWindow(), e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Removendo arquivo do servidor...";
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Refuses to start the Loader when no row is selected.
	 */
	protected void downloadArquivo() {
		if (tableAnexos.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione um arquivo para download.");
			return;
		}

		Loader loader = new Loader(this) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// The selection is read again inside the Loader rather than reused from the
				// earlier check.
				TransacaoComprovante anexo = (TransacaoComprovante) tableAnexos.getOnlySelectedItem();

				try {
					
					RMIFile file = with(StorageManager.class).downloadAsRMIFile(Session.getConfiguracaoStorage(),
							anexo, Session.getUsuario());

					// A null download shows a message and stops before anything is written to
					// disk.
					if (file == null) {
						MessagesDialog.informMessage(FrameCadastroTransacaoComprovanteView.this.window,
								"Não foi possivel fazer o o download o Arquivo.");
						return;
					}

					// The temporary file takes the attachment's stored file name, not the
					// nomeArquivoLegivel value shown in the table.
					File toView = FileAction.saveToTmpFile(anexo.getNomeArquivo(), file.getContent());
					FileAction.openFile(toView);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(getWindow(), e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Baixando arquivo do servidor...";
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
	}

	@Override
	public void refreshCampos() {
		// Adds nothing to the inherited refresh; the attachment table is refreshed only through
		// load.
		super.refreshCampos();
	}
}
