/*
 * Lists, for one consolidação financeira, transaction items without an agreement that have a
 * negative value, in its own table built on FrameCadastroModelo2. The constructor fills the
 * read-only consolidation field and loads the rows through the gestao
 * ConsolidacaoFinanceiraManager inside a Loader, and the list button repeats that query. Each row
 * is a TransacaoItem. Both action buttons first check that the item's organization matches the
 * logged one. They then open either the payer's individual financial screen or the cost-center
 * apportionment editor for the item's transaction.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoIncItemNegativo extends FrameCadastroModelo2 {
	
	protected ConsolidacaoFinanceira consolidacao;
	
	/**
	 * Raw list filled by the Loader and handed to the table, whose rows are later read back as
	 * TransacaoItem.
	 */
	protected ArrayList inconsistencias;
	
	private Botao btFinanceiroIndividual, btTransacao;
	
	private TableBase table;
	
	protected TextField tfConciliacao;
	
	protected Botao btListarInconsistencias, btAjustes;
	
	public FrameCadastroConsolidacaoIncItemNegativo(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao) {
		super(parent, modal);
		this.consolidacao = consolidacao;
		// tfConciliacao is created in initComponents, so this line depends on the superclass
		// constructor having already run it. A null consolidation leaves the field blank, and the
		// listing then does nothing.
		if (this.consolidacao != null)
			tfConciliacao.setText(this.consolidacao.get_descricao());
		listarInconsistencias();
	}

	public void initComponents() {
		initTelaInfo("Itens de transação sem convênio com valor negativo", "Itens de transação sem convênio com valor negativo", null);

		Panel panel = new Panel();
		
		tfConciliacao = new TextField();
		btListarInconsistencias = new Botao(this, "Listar Inconsistências");
		btAjustes = new Botao(this, "Ajustar Transações");
		
		ArrayList<CellConfig> columns = getColumnsConfig();
		
		table = new TableBase(columns, true);
		table.setAutoresizeOff();
		
		Scroll scroll = new Scroll(table);
		scroll.setPreferredSize(750, 250);
		
		// Filled only by the constructor with the consolidation description.
		tfConciliacao.setPreferredSize(120, 25);
		tfConciliacao.setState(false);
		tfConciliacao.setBackground(Color.WHITE);
		tfConciliacao.setForeground(Color.BLACK);
		tfConciliacao.setFont(new Font("SansSerif",  Font.BOLD,  13));
		
		
		// Row 0 holds the label, the field and the list button, while the table's scroll spans
		// four columns on row 1 and takes the extra space.
		panel.add(new Label("Conciliação Financeira:"), grid().line(0).col(0));
		panel.add(tfConciliacao, grid().line(0).col(1));
		panel.add(btListarInconsistencias, grid().line(0).col(2));
		panel.add(scroll, grid().line(1).col(0).width(4).expandAll());
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().expandAll());
		
		btFinanceiroIndividual = new Botao(this, "Financeiro Individual");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});
		
		btTransacao = new Botao(this, "Transação");
		btTransacao.addActionListener(new ActionListener() {
		  @Override
		  public void actionPerformed(ActionEvent e) {
		    transacaoCentroCusto();
		  }
		});
		
		btListarInconsistencias.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listarInconsistencias();
			}
		});
		
		// Clears whatever buttons the parent placed in panelSouth, so only Transação, Financeiro
		// Individual and btVoltar remain, in that order.
		panelSouth.removeAll();
		panelSouth.add(btTransacao);
		panelSouth.add(btFinanceiroIndividual);
		panelSouth.add(btVoltar);
	}
	
	public boolean insertOrUpdate() {
		return false;
	}
	
	/**
	 * Each column pairs a header with a property name of the TransacaoItem rows and a width. The
	 * method is protected so a subclass can change the set.
	 */
	protected ArrayList<CellConfig> getColumnsConfig(){
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Transação", "idTransacao", 80));
		columns.add(new CellConfig("Item", "idTransacaoItem", 80));
		columns.add(new CellConfig("Nome", "_pagadorTransacao", 200));
		columns.add(new CellConfig("Vecto", "_dataVencimentoTransacao", 100));
		return columns;
	}
	
	
	/**
	 * The organization is looked up by the item's id_org. If that lookup throws, the exception is
	 * only printed and the check below runs on the Org holding just that id.
	 */
	protected void financeiroIndividual() {
		TransacaoItem ti = (TransacaoItem) table.getOnlySelectedItem();
		if (ti == null) {
			 MessagesDialog.informMessage(FrameCadastroConsolidacaoIncItemNegativo.this, "Selecione um item primeiro");
			 return;
		}
		
				
		// Verifica se a organização logada é a mesma da transação a ser alterada...
		Org org = new Org();
		org.setId_org(ti.getId_org());
		try {
			org = with().findByOnlyPrimaryKey(org, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
		// A false result stops before the payer screen is opened.
		if (!FramePesquisaTransacao.validaOrgLogado(this, org))
			return;
		
		// Only the profile id is set, taken from the item's transaction payer.
		Perfil p = new Perfil();
		p.setIdPerfil(ti.get_idPagadorTransacao());
		
		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
		fp.selectLineTransacao(ti.getIdTransacao());
		new FrameConfig(this, fp);
	}
	
	/**
	 * Opens the cost-center apportionment editor, non-modal, for the selected item's whole
	 * transaction. It first runs the same organization check as financeiroIndividual.
	 */
	protected void transacaoCentroCusto() {
	  TransacaoItem ti = (TransacaoItem)table.getOnlySelectedItem();
	  if(ti == null){
	    MessagesDialog.informMessage(this, "Selecione um item primeiro");
	    return;
	  }

	  // Verifica se a organização logada é a mesma da transação a ser alterada...
	    Org org = new Org();
	    org.setId_org(ti.getId_org());
	    try {
	      org = with().findByOnlyPrimaryKey(org, Session.getUsuario());
	    } catch(RemoteException e) {
	        e.printStackTrace();
	    } catch(GenericException e) {
	        e.printStackTrace();
	    }
	    if(!FramePesquisaTransacao.validaOrgLogado(this, org)) {
	      return;
	    }
	    
	    Transacao t = new Transacao();
	    t.setIdTransacao(ti.getIdTransacao());
	    
	    try {
	        // Loaded with a null user, unlike the organization lookup above, and any failure is
	        // shown to the user and ends the action.
	        t = with().findByOnlyPrimaryKey(t, null);
	    } catch (Exception e) {
	        e.printStackTrace();
	        MessagesDialog.showException(this, e);
	        return;
	    }
	    
	    FrameCadastroEdicaoRateioCentroCusto fce = new FrameCadastroEdicaoRateioCentroCusto(this, false, t);
	    new FrameConfig(this, fce);
	}
	
	public void listarInconsistencias() {
		if (consolidacao == null)
			return;
		
		Loader loader = new Loader(this) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// Reset to an empty list first, so a failed query clears the table instead of
				// keeping old rows.
				inconsistencias = new ArrayList();
				try {
					// The result is cast to a raw ArrayList, and the row casts in the action
					// methods require its elements to be TransacaoItem.
					inconsistencias = (ArrayList)with(ConsolidacaoFinanceiraManager.class).findInconsistenciasItensNegativos(consolidacao, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoIncItemNegativo.this, e);
				}
				// invokeLater places the table update on the Swing event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						table.setDados(inconsistencias);
					}
				});
			}

			@Override
			public String getStringItem(Object item, int index) {
				return "Listando Inconsistências...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};
		
		loader.execute();
	}
}
