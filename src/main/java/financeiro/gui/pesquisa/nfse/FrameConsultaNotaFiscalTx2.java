/*
 * Read-only viewer for the TX2 text that NotaFiscalManager generates from one service invoice.
 * pesquisar loads the lines only when the invoice has an id, keeps them in itensTx2 and fills the
 * single-column table on the event dispatch thread. Each key release in the search box refilters
 * the cached lines by case-insensitive substring. The save button generates the lines again, so
 * the file reflects the manager's output at click time. It joins them with CRLF and writes them to
 * a temporary file, then passes that file to FileAction.saveToFile.
 */
package financeiro.gui.pesquisa.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.persistencia.tables.nsfe.NotaFiscal;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.SwingUtilities;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.FileAction;

@Permissao(type="FORM", value="modulo.nfse.nota.fiscal.pesquisa.transacao.nf")
public class FrameConsultaNotaFiscalTx2 extends FramePesquisaDialog{
	
	private final NotaFiscal nota;
	/**
	 * Null until a generation succeeds; both pesquisar and the save button overwrite it.
	 */
	private LinkedList<String> itensTx2; 
	
	public FrameConsultaNotaFiscalTx2(Window owner, boolean modal, NotaFiscal nota) {
		super(owner, modal);
		this.nota = nota;
		
	}

	@Override
	protected void addActionsTable() {
	}
	
	private void actionFiltrarItensTx2() {
		// Does nothing before the first load, since there is no cache to filter yet.
		if (framePesquisa != null && itensTx2 != null) {
			getFramePesquisa().getTable().clear();
			final ArrayList<Tx2Linha> conteudo = new ArrayList<FrameConsultaNotaFiscalTx2.Tx2Linha>(0);
			String filtro = framePesquisa.getTfSearch().getValue();
			for (String string : itensTx2) {
				if (!Validate.isNullOrEmpty(filtro) && !string.toUpperCase().contains(filtro.toUpperCase())) {
					continue;
				}
				conteudo.add(new Tx2Linha(string));
			}
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					getFramePesquisa().getTable().setDados(conteudo);
				}
			});
		} 
	}
	
	@Override
	public void initLayout() {
		super.initLayout();
		framePesquisa.getTfSearch().addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {				
			}
			
			@Override
			public void keyReleased(KeyEvent e) {
				actionFiltrarItensTx2();				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		
		// The inherited select button is hidden, and the south panel is rebuilt below.
		btSelecionar.setVisible(false);
		final Botao btSalvarTx2 = new Botao(this, "Salvar para arquivo");
		btSalvarTx2.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					itensTx2 = with(NotaFiscalManager.class).geraTx2(nota, Session.getUsuario());				
					
					StringBuilder sb = new StringBuilder();
					for (String string : itensTx2) {
						sb.append(string+ "\r\n");				
					}
					
					// The file name uses the invoice id, for example Tx2_42.tx2; getBytes uses the
					// platform default charset.
					File tmp = FileAction.saveToTmpFile("Tx2_"+nota.getIdNotaFiscal()+".tx2", sb.toString().getBytes());
					FileAction.saveToFile(tmp, FrameConsultaNotaFiscalTx2.this);				
				} catch (Exception e) {
					// Any failure is printed and shown to the user in a dialog.
					e.printStackTrace();
					MessagesDialog.showException(FrameConsultaNotaFiscalTx2.this, e);
				}
			}
		});
		// Clears the buttons the parent placed here, so the panel holds only save and back.
		panelSouth.removeAll();
		panelSouth.add(btSalvarTx2);
		panelSouth.add(btVoltar);
	}
	
	@Override
	public void pesquisar() {
		getFramePesquisa().getTable().clear();
		
		if(nota != null && nota.getIdNotaFiscal() != null) {
			try {
				itensTx2 = with(NotaFiscalManager.class).geraTx2(nota, Session.getUsuario());
				
				final ArrayList<Tx2Linha> conteudo = new ArrayList<FrameConsultaNotaFiscalTx2.Tx2Linha>(0);
				
				for (String string : itensTx2) {
					conteudo.add(new Tx2Linha(string));				
				}
								
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getFramePesquisa().getTable().setDados(conteudo);
					}
				});				
				
			} catch (Exception e) {
				// Errors here are only printed, and the table stays empty after the clear above.
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		// One column, 650 wide, bound to the descricao property that Tx2Linha exposes through
		// getDescricao.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Descrição", "descricao", 650));
		
		return columns;
	}

	/**
	 * Query, where, limit and search fields are all null because rows come from the manager, not
	 * from a query.
	 */
	@Override
	protected String getQuery() {
		return null;
	}

	@Override
	protected String getWhere() {
		return null;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<Tx2Linha> getClasse() {
		return Tx2Linha.class;
	}

	@Override
	protected String[] getFieldsSearch() {
		return null;
	}

	@Override
	protected String getTitulo() {
		return "NFS-e - Conteúdo arquivo TX2";
	}

	private class Tx2Linha{
		private String descricao;

		public Tx2Linha(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}

}
