/*
 * Lists payment movements for the selected consolidação and operação in a
 * PanelContabilMovimentacao table, with its own ordering choices and payment columns.
 * initComponents adds four ordering options to tfOrdenarPor. listar falls back to a fixed ordering
 * when getOrderByMovimentacaoAnalitica() is empty, also filters by referência, and passes the
 * result through findParametrizacao. getDadosExportacao expands each row with its complementary
 * movements. addColumnTotals sums the paid amount, charges, discounts and settled balance.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class PanelContabilReceitasRecebimentos extends PanelContabilMovimentacao{
	
	private static final long serialVersionUID = 1L;

	public PanelContabilReceitasRecebimentos(Window owner) {
		super(owner);
	}
	
	public void initComponents(){
		super.initComponents();
		
		// Each option is a 'number, label' pair and options are separated by ';'. All four
		// orderings begin with Grupo contábil.
		tfOrdenarPor.setItens("1, Grupo contábil / Referência / Plano de Conta / Conta" + ";" 
							+ "2, Grupo contábil / Plano de Conta / Pagamento / Conta" + ";"  
							+ "3, Grupo contábil / Pagamento / Plano de Conta / Conta" + ";"  
							+ "4, Grupo contábil / Plano de Conta / Pagamento / Conta / Transação");
	}
	
	@Override
	public void listar() {
		
		table.clear();
		
		if(getConsolidacao() == null){
			return;
		}
		
		Integer idOrg = null;
		if (getOrg() != null) {
			idOrg = getOrg().getIdOrg();
		}
		
		// This is the default ordering: contábil group, payment referência, indice, plano conta,
		// then account and payment date. It is kept whenever the panel's choice is null or empty.
		String orderBy = "v.grupo_contabil, v.referencia_pagamento, v.indice, v.plano_conta, v.id_plano_conta, v.conta, v.id_agencia_conta, v.data_pagamento";
		if(!Validate.isNullOrEmpty(getOrderByMovimentacaoAnalitica())){
			orderBy = getOrderByMovimentacaoAnalitica();
		}
		
		try {
			// Besides the shared filters, this query also takes getReferencia() and the resolved
			// orderBy rather than the raw panel choice.
			ArrayList<PesquisaMovimentoContabil> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoPagamentos(getConsolidacao(), getOperacao(), 
					idOrg, getIdGrupoContabil(), getReferencia(), getGroupByMovimentacaoAnalitica(), orderBy, Session.getUsuario());
			// getOperacao() is used here, so the parametrização follows the operation selected in
			// the panel rather than a fixed RECEITA.
			dados = findParametrizacao(dados, idOrg, getOperacao());
			table.setDados(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this.getOwner(), e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this.getOwner(), e);
		}
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr", "$nr", 50));
		columns.add(new CellConfig("Referência", "referenciaPagamento", 140));
		columns.add(new CellConfig("Código", "codigoPlanoConta", 115));
		columns.add(new CellConfig("OP", "operacaoPlanoConta", 40));
		columns.add(new CellConfig("Plano conta", "planoConta", 300));
		columns.add(new CellConfig("Conta", "conta", 220));
		columns.add(new CellConfig("Pagamento", "dataPagamento", 110));
		columns.add(new CellConfig("Valor pago", "valorPago", 120));
		columns.add(new CellConfig("Encargos", "valorEncargos", 100));
		columns.add(new CellConfig("Descontos", "valorDescontos", 100));
		columns.add(new CellConfig("Saldo liquidado", "saldoPago", 120));
		columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
		columns.add(new CellConfig("Tipo conta", "tipoConta", 100));
		columns.addAll(getColumnsExportaContabil());
		columns.add(new CellConfig("Histórico", "historico", 300));
		return columns;
	}

	@Override
	public ArrayList<PesquisaMovimentoContabil> getDadosExportacao() {
		// A new list is built so that each exported row is followed at once by its complementary
		// movements. For example, rows A (with B and C) and D export as A, B, C, D.
		ArrayList<PesquisaMovimentoContabil> movs = new ArrayList<PesquisaMovimentoContabil>();
		ArrayList<PesquisaMovimentoContabil> dados = super.getDadosExportacao();
		for (PesquisaMovimentoContabil mov : dados) {
			movs.add(mov);
			// getMovsComplementares() must not be null, since isEmpty() is called on it for every
			// row.
			if (!mov.getMovsComplementares().isEmpty()) {
				movs.addAll(mov.getMovsComplementares());						
			}
		}
		return movs;
	}
	
	@Override
	protected void addColumnsRenderes() {
		table.addCellRenderer("OP", new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
				// OP is bold: RECEITA shows in blue and any other String in red, while a null
				// value keeps the colour the base renderer set.
				setText((String) value);
				Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				if (value != null && value instanceof String) {
					if(Transacao.RECEITA.equals((String)value)) {
						comp.setForeground(Color.BLUE);
					}
					else {
						comp.setForeground(Color.RED);	
					}
				}
				return comp;
			}
		});
	}
	@Override
	protected void addColumnTotals() {
		// Four columns get a running sum, each bound to the same property as its column in
		// getColumnsConfig.
		table.addTotalColumn("Valor pago", new TotalColumnSoma("valorPago"));		
		table.addTotalColumn("Encargos", new TotalColumnSoma("valorEncargos"));		
		table.addTotalColumn("Descontos", new TotalColumnSoma("valorDescontos"));
		table.addTotalColumn("Saldo liquidado", new TotalColumnSoma("saldoPago"));
	}
	
	public String getTipoMovimentoContabil() {
		return PesquisaMovimentoContabil.PAGAMENTOS;
	}
}
