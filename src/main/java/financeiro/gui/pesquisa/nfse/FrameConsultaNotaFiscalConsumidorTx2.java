/*
 * Read-only viewer for the TX2 text generated from a consumer invoice, either a regular or an
 * avulsa one, depending on which constructor is used. pesquisar asks the matching manager for the
 * lines, caches them in itensTx2, wraps each as a Tx2Linha row and hands the list to the table on
 * the event thread. Releasing a key in the search box refilters that cache without calling the
 * manager again. The save button regenerates the lines, joins them with CRLF and offers them as a
 * file. The query hooks return null because rows never come from a database query.
 */
package financeiro.gui.pesquisa.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.nfse.NotaFiscalConsumidorAvulsaManager;
import financeiro.manager.nfse.NotaFiscalConsumidorManager;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidorAvulsa;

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

@Permissao(type="FORM", value="modulo.nfe.nota.fiscal.pesquisa.transacao.nf")
public class FrameConsultaNotaFiscalConsumidorTx2 extends FramePesquisaDialog{
	
	private final NotaFiscalConsumidor nota;
	/**
	 * Cached lines from the last successful generation; it stays null until then, and the filter
	 * does nothing while it is null.
	 */
	private LinkedList<String> itensTx2; 
	/**
	 * Each constructor sets one of nota and notaAvulsa and leaves the other null, which the
	 * branches below rely on to pick a manager.
	 */
	private final NotaFiscalConsumidorAvulsa notaAvulsa;
	
	public FrameConsultaNotaFiscalConsumidorTx2(Window owner, boolean modal, NotaFiscalConsumidor nota) {
		super(owner, modal);
		this.notaAvulsa = null;
		this.nota = nota;
		
	}
	
	public FrameConsultaNotaFiscalConsumidorTx2(Window owner, boolean modal, NotaFiscalConsumidorAvulsa nota) {
		super(owner, modal);
		this.notaAvulsa = nota;
		this.nota = null;
		
	}

	@Override
	protected void addActionsTable() {
	}
	
	private void actionFiltrarItensTx2() {
		if (framePesquisa != null && itensTx2 != null) {
			getFramePesquisa().getTable().clear();
			final ArrayList<Tx2Linha> conteudo = new ArrayList<FrameConsultaNotaFiscalConsumidorTx2.Tx2Linha>(0);
			String filtro = framePesquisa.getTfSearch().getValue();
			for (String string : itensTx2) {
				// An empty or null filter keeps every line; otherwise matching ignores case, so
				// the filter icms keeps a line containing ICMS. toUpperCase uses the default
				// locale.
				if (!Validate.isNullOrEmpty(filtro) && !string.toUpperCase().contains(filtro.toUpperCase())) {
					continue;
				}
				conteudo.add(new Tx2Linha(string));
			}
			// The table is cleared at once but refilled later on the event dispatch thread;
			// conteudo is final so the Runnable can capture it.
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
			
			// keyReleased is used because by then the typed character is already part of the
			// field's text.
			@Override
			public void keyReleased(KeyEvent e) {
				actionFiltrarItensTx2();				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
		
		btSelecionar.setVisible(false);
		final Botao btSalvarTx2 = new Botao(this, "Salvar para arquivo");
		btSalvarTx2.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					
					// The avulsa manager is used only when nota is null and notaAvulsa is set;
					// every other case goes to the regular manager.
					if(nota ==null && notaAvulsa != null) {
						itensTx2 = with(NotaFiscalConsumidorAvulsaManager.class).geraTx2(notaAvulsa, Session.getUsuario());						
					}else {
						itensTx2 = with(NotaFiscalConsumidorManager.class).geraTx2(nota, Session.getUsuario());
					}
										
					StringBuilder sb = new StringBuilder();
					for (String string : itensTx2) {
						// Every line, including the last, ends with CRLF: lines A and B become
						// A\r\nB\r\n.
						sb.append(string+ "\r\n");				
					}
					
					Object idArquivo = nota != null ? nota.getIdNotaFiscalConsumidor() : notaAvulsa.getIdNotaFiscalConsumidorAvulsa();
					// For id 15 the temporary file is named Tx2_15.tx2; getBytes encodes the text
					// with the platform's default charset.
					File tmp = FileAction.saveToTmpFile("Tx2_"+idArquivo+".tx2", sb.toString().getBytes());
					FileAction.saveToFile(tmp, FrameConsultaNotaFiscalConsumidorTx2.this);				
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameConsultaNotaFiscalConsumidorTx2.this, e);
				}
			}
		});
		// Drops every button the parent put in the south panel, leaving only save and back.
		panelSouth.removeAll();
		panelSouth.add(btSalvarTx2);
		panelSouth.add(btVoltar);
	}
	
	@Override
	public void pesquisar() {
		getFramePesquisa().getTable().clear();
		
		// Only a nota with an id is loaded; a generation failure is printed and leaves the table
		// empty.
		if(nota != null && nota.getIdNotaFiscalConsumidor() != null) {
			try {
				itensTx2 = with(NotaFiscalConsumidorManager.class).geraTx2(nota, Session.getUsuario());
				
				final ArrayList<Tx2Linha> conteudo = new ArrayList<FrameConsultaNotaFiscalConsumidorTx2.Tx2Linha>(0);
				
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
				e.printStackTrace();
			}
			
		}
		
		if(notaAvulsa != null && notaAvulsa.getIdNotaFiscalConsumidorAvulsa() != null) {
			try {
				itensTx2 = with(NotaFiscalConsumidorAvulsaManager.class).geraTx2(notaAvulsa, Session.getUsuario());
				
				final ArrayList<Tx2Linha> conteudo = new ArrayList<FrameConsultaNotaFiscalConsumidorTx2.Tx2Linha>(0);
				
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
				e.printStackTrace();
			}
			
		}
		
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Descrição", "descricao", 650));
		
		return columns;
	}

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
		return "NF-e - Conteúdo arquivo TX2";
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
