/*
 * Shows a read-only table of accounting movement rows for one financial consolidation, one
 * movement type and one org. The full constructor stores the three filters through their setters
 * and then calls listar, which turns them into a query and loads the table. With the two-argument
 * constructor the filters stay null, so listar does nothing until all three are set and it is
 * called again. Rows are never edited or saved here: populaObjeto returns null and insertOrUpdate
 * returns false.
 */
package financeiro.webservice.cordilheira.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.webservice.cordilheira.tables.CordilheiraMovimentoContabil;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM",value="cordilheira.integracao.processar.receitas")
public class FrameCadastroCordilheiraMovimentoContabil extends FrameCadastroModelo2 {
	
	private ConsolidacaoFinanceira consolidacao;
	private String tipoMovimento;
	private Org org;
	
	private Panel panelFiltro;
	private Panel panelTable;
	private TableBase table;
	private Scroll scroll;

	public FrameCadastroCordilheiraMovimentoContabil(Window window, boolean modal) {
		super(window, modal);
	}
	
	/**
	 * Stores the filters before listing, because listar returns early while any of them is null.
	 */
	public FrameCadastroCordilheiraMovimentoContabil(
			Window window, boolean modal,
			ConsolidacaoFinanceira consolidacao,
			String tipoMovimento,
			Org org) {
		super(window, modal);
		setConsolidacao(consolidacao);
		setTipoMovimento(tipoMovimento);
		setOrg(org);
		// The table fills as soon as the dialog is built, with no user action.
		listar();
	}

	public void resultConsulta(Object obj) {	}

	public void initComponents() {
		setPreferredSize(new Dimension(600, 450));
		initTelaInfo(
				"Movimentos Contábeis",
				"Informe os dados das movimentos contábeis...",
				null);
		
		panelFiltro = new Panel();
		
		panelTable = new Panel();
		
		// Each CellConfig pairs a header, the row property it reads and a width in pixels. The
		// order of the adds is the display order.
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("ID", "idCordilheiraMovimentoPlanoConta", 70));
		columns.add(new CellConfig("Plano Conta", "planoConta", 120));
		columns.add(new CellConfig("Valor Mov", "valorMovimento", 80));
		columns.add(new CellConfig("Data Mov", "dataMovimento", 90));
		columns.add(new CellConfig("Ordem", "ordem", 60));
		columns.add(new CellConfig("C. Débito", "contaDebito", 80));
		columns.add(new CellConfig("Desc. Débito", "descDebito", 120));
		columns.add(new CellConfig("C. Crédito", "contaCredito", 80));
		columns.add(new CellConfig("Desc. Crédito", "descCredito", 120));
		table = new TableBase(columns, true);
		scroll = new Scroll(table);
		scroll.setPreferredSize(800, 500);
		// With auto-resize off, the columns keep their widths. These add up to
		// 70+120+80+90+60+80+120+80+120 = 820 pixels, wider than the 600-pixel dialog, so the
		// scroll pane scrolls horizontally.
		table.setAutoresizeOff();
		
		panelTable.add(scroll, grid().expandAll());
		
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panelTable, grid().expandAll());
		
		// Clears whatever the base class placed in the south panel.
		panelSouth.removeAll();
		
		refreshCampos();
	}
	
	public void listar() {
		// Any missing filter ends the call without a query and leaves the table's rows as they
		// were.
		if (consolidacao == null) return ;
		if (tipoMovimento == null) return ;
		if (org == null) return ;
		
		// The query is given as an example object: the fields set here become the filter
		// conditions.
		CordilheiraMovimentoContabil mov = new CordilheiraMovimentoContabil();
		mov.setIdConsolidacaoFinanceira(consolidacao.getIdConsolidacaoFinanceira());
		mov.setTipoMovimento(tipoMovimento);
		mov.setId_org(org.getId_org());
		
		try {
			// Rows are filtered by consolidation, movement type and org, and sorted by movement
			// date, then by plan index. On error the trace is printed and shown, and the table is
			// left unchanged.
			ArrayList<CordilheiraMovimentoContabil> dados = with()
					.findByOthersFields(mov, Session.getUsuario(), "",
							"  mc.data_movimento, pc.indice ", 
							null);
			
			table.setDados(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}
	
	public ConsolidacaoFinanceira getConsolidacao() {
		return consolidacao;
	}

	public void setConsolidacao(ConsolidacaoFinanceira consolidacao) {
		this.consolidacao = consolidacao;
	}

	public String getTipoMovimento() {
		return tipoMovimento;
	}

	public void setTipoMovimento(String tipoMovimento) {
		this.tipoMovimento = tipoMovimento;
	}

	public Org getOrg() {
		return org;
	}

	public void setOrg(Org org) {
		this.org = org;
	}

	/**
	 * Does nothing, because this screen has no input fields to refresh.
	 */
	@Override
	public void refreshCampos() {
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	public boolean insertOrUpdate() {
		return false;
	}
}
