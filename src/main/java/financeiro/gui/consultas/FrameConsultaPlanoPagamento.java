/*
 * Searches the payment plans of the logged-in organization by status. Users with the batch
 * permission also get an Opções menu that generates installments for the selected rows. initLayout
 * rebuilds the search panel as label, search field, status label, status combo and search button
 * in grid columns 0 to 4. getWhere reads that combo, so initLayout must run before any search, and
 * none runs on opening.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.security.PermissoesController;
import base.security.Session;

import financeiro.manager.PlanoPagamentoManager;
import financeiro.persistencia.tables.PlanoPagamento;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type="FORM", value="consulta.plano.pagamento")
public class FrameConsultaPlanoPagamento extends FramePesquisaDialog {

	/**
	 * Kept as fields so ocultarFiltroStatus can hide both after initLayout has created them.
	 */
	protected Label lbStatus;
	protected Combo tfStatus;
	public FrameConsultaPlanoPagamento(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaPlanoPagamento(Window owner, boolean modal,
			IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta Plano de Pagamento";
	}
	
	private void criarParcelasEmLote() {
		// Cancelling the confirmation returns before any Loader is created.
		if(!MessagesDialog.confirmMessage(FrameConsultaPlanoPagamento.this, "Geração de parcelas", "Somente serão geradas parcelas para planos em que elas ainda não foram geradas, deseja continuar?"))
			return;
		// Nothing runs until execute is called below; executaAtividade does the work and
		// getStringItem supplies the progress text.
		Loader loader = new Loader(FrameConsultaPlanoPagamento.this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Passes every selected row and the session user; the manager returns how many
					// plans received installments, and the success message reports that count.
					int qtdPlanosGerouParcelas = with(PlanoPagamentoManager.class)
							.criarParcelasPlanoPagamento(getFramePesquisa().getTable().getSelectedItens(), Session.getUsuario()); 
					MessagesDialog.successMessage(FrameConsultaPlanoPagamento.this, "Criação de parcelas", "Foram geradas parcelas de "+qtdPlanosGerouParcelas+" planos de pagamento!");
				} catch (Exception e) {
					MessagesDialog.showException(FrameConsultaPlanoPagamento.this, e);
					e.printStackTrace();
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Criando parcelas...";
			}
		};
		loader.execute();
	}
	
	
	@Override
	public void initLayout() {
		super.initLayout();
		// Without this permission the menu is never built, so criarParcelasEmLote cannot be
		// reached from this dialog.
		if(PermissoesController.getInstance().validaPermissao(FrameConsultaPlanoPagamento.this, "plano.pagamento.criar.parcelas.em.lote")) {
			JMenu menuGeracaoEmLote = new JMenu("Opções");
			JMenuItem itemCriarParcelasEmLote = new JMenuItem("Criar parcelas em lote");
			menuGeracaoEmLote.add(itemCriarParcelasEmLote);
			//adicionar na barra menu
			jMenuBar1.add(menuGeracaoEmLote);
			itemCriarParcelasEmLote.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					criarParcelasEmLote();
					
				}
			});
		}
		tfStatus = new Combo();
		// Offers only ATIVO and INATIVO, with no option for both, so getWhere always filters on
		// exactly one status.
		tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");
		Panel panel = this.framePesquisa.getPanelSearch();
		// Drops the base class's search components so the ones below can be placed in a fixed
		// column order.
		panel.removeAll();
		
		panel.add(new Label("Busca:"), grid().col(0));
		panel.add(this.framePesquisa.getTfSearch(), grid().col(1));
		
		/** CAMPO STATUS **/
		lbStatus = new Label("Status:");
		panel.add(lbStatus, grid().col(2));
		panel.add(tfStatus, grid().col(3));
		
		panel.add(this.framePesquisa.getBtBuscar(), grid().col(4));
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Código", "idPlanoPagamento", 80));
		columns.add(new CellConfig("Descrição", "descricao", 400));
		columns.add(new CellConfig("Tipo", "parcelamento", 100));
		columns.add(new CellConfig("Status", "status", 80));
		return columns;
	}

	@Override
	public boolean isConsultarDefault() {
		return false;
	}
	
	@Override
	protected String getQuery() {
		return new PlanoPagamento().toSelect();
	}

	@Override
	protected String getWhere() {
		// Scoped to the session organization by id_org. tfStatus is read without a null check, so
		// initLayout has to have run first.
		String where = " and pp.id_org = "+ Session.getOrganizacao().getId_org() +" ";
		where += " and pp.status = '"+ tfStatus.getValue() +"' ";
		return where;
	}
	
	@Override
	protected Integer getLimit() {
		return null;
	}
	
	@Override
	protected Class getClasse() {
		return PlanoPagamento.class;
	}
	
	@Override
	protected String getOrderByDefault() {
		return " order by pp.descricao ";
	}
	
	@Override
	protected String[] getFieldsSearch() {
		return new String[] {"pp.id_plano_pagamento", "pp.descricao"};
	}

	public Combo getTfStatus() {
		return tfStatus;
	}

	public void setTfStatus(Combo tfStatus) {
		this.tfStatus = tfStatus;
	}
	
	/**
	 * Only hides the controls; getWhere still filters on whatever value the combo holds.
	 */
	public void ocultarFiltroStatus() {
		this.lbStatus.setVisible(false);
		this.tfStatus.setVisible(false);
	}
}
