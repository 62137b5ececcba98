/*
 * Lists account/cash closing balances (`CaixaConta` rows) up to a chosen closing date. The filters
 * are account status and, optionally, only each account's latest closing up to that date, and
 * results are always limited to the session organization's client. It swaps the base free-text
 * field for these controls and adds total rows summing every money column. Cash (R$) and cheque
 * (CH) columns are tinted differently. The search runs as soon as the screen opens. `pesquisar`
 * refuses to run without a closing date, which `getWhere` relies on.
 */
package financeiro.gui.pesquisa;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisa;
import base.security.Session;

import financeiro.gui.table.filters.AgenciaContaFilter;
import financeiro.persistencia.tables.CaixaConta;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;

import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.table.filter.DateFilter;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;

@Permissao(type = "FORM", value = "pesquisa.saldos.caixa")
public class FramePesquisaSaldosCaixa extends FramePesquisa {

	protected SQLData tfDataFechamento;
	protected Check tfSomenteUltimosFechamentos;
	protected jdaap.gui.components.combo.Combo tfStatus;

	public FramePesquisaSaldosCaixa(Window w, boolean modal) {
		super(w,modal);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		// Informações
		initTelaInfo("Saldos de Caixa", "Saldos disponiveis em caixa...", "");

		tfDataFechamento = new SQLData();
		tfSomenteUltimosFechamentos = new Check("Listar somente ultimos fechamentos");
		// The blank-valued entry means "all": `getWhere` skips the status condition when the
		// trimmed value is empty.
		tfStatus = new jdaap.gui.components.combo.Combo("ATIVO,ATIVO;INATIVO,INATIVO; ,TODOS");
		
		tfSomenteUltimosFechamentos.setSelected(true);
		
		// Removes the base free-text field and the search button; the button is re-added after the
		// new controls.
		this.panelSearch.remove(tfSearch);
		this.panelSearch.remove(btBuscar);
		
		this.panelSearch.add(new Label("Data de Fechamento Até:"), label().line(0).col(0));
		this.panelSearch.add(tfDataFechamento, grid().line(0).col(1));
		this.panelSearch.add(new Label("Status: "), grid().line(0).col(3));
		this.panelSearch.add(tfStatus, grid().line(0).col(4));
		this.panelSearch.add(tfSomenteUltimosFechamentos, grid().line(0).col(5));
		this.panelSearch.add(btBuscar, grid().line(0).col(6));
		
		// Defaults to today so the search started at the end of `initComponents` passes the date
		// check.
		tfDataFechamento.setValue(DateUtil.getSQLDate());
		
		// Switches to `GridBagLayout` so the `grid()` constraints used below take effect.
		this.panelSouth.setLayout(new GridBagLayout());
		this.panelSouth.setVisible(true);
		
		
		Panel panel1 = new Panel();
		panelSouth.add(panel1, grid().expandAll());
		
		Panel panelLegenda1 = new Panel();
		panelLegenda1.setLineBorderTitle("Legenda Tipo Movimentação");
		panelLegenda1.add(new Label("R$ - Dinheiro"), grid().line(0).col(0));
		
		panel1.add(panelLegenda1, grid().line(0).col(0));
		
		// Each total names a column header and the property summed under it; the headers must
		// match those in `getColumnsConfig`.
		this.table.addTotalColumn("R$ Anterior", new TotalColumnSoma("saldoAnterior"));
		this.table.addTotalColumn("R$ Entrada", new TotalColumnSoma("entradas"));
		this.table.addTotalColumn("R$ Saida", new TotalColumnSoma("saidas"));
		this.table.addTotalColumn("R$ Saque", new TotalColumnSoma("saques"));
		this.table.addTotalColumn("R$ Deposito", new TotalColumnSoma("depositos"));
		this.table.addTotalColumn("R$ Final", new TotalColumnSoma("saldo"));

		this.table.addTotalColumn("CH Anterior", new TotalColumnSoma("chequeSaldoAnterior"));
		this.table.addTotalColumn("CH Entrada", new TotalColumnSoma("chequeEntradas"));
		this.table.addTotalColumn("CH Saida", new TotalColumnSoma("chequeSaidas"));
		this.table.addTotalColumn("CH Saque", new TotalColumnSoma("chequeSaques"));
		this.table.addTotalColumn("CH Deposito", new TotalColumnSoma("chequeDepositos"));
		this.table.addTotalColumn("CH Final", new TotalColumnSoma("chequeSaldoFinal"));
		
		this.table.addTotalColumn("Saldo Anterior", new TotalColumnSoma("totalSaldoAnterior"));
		this.table.addTotalColumn("Entradas", new TotalColumnSoma("totalEntradas"));
		this.table.addTotalColumn("Saidas", new TotalColumnSoma("totalSaidas"));
		this.table.addTotalColumn("Saques", new TotalColumnSoma("totalSaques"));
		this.table.addTotalColumn("Depositos", new TotalColumnSoma("totalDepositos"));
		this.table.addTotalColumn("Saldo Final", new TotalColumnSoma("totalSaldoFinal"));
		
		// Runs only after the totals are registered, so the first result set already shows them.
		pesquisar();
	}

	
	@Override
	public void pesquisar() {
		if (this.tfDataFechamento.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de fechamento");
			return;
		}
		super.pesquisar();
	}

	protected String getQuery() {
		return new CaixaConta().toSelect();
	}
	
	@Override
	public String getHaving(){
		return super.getHaving();
	}

	protected String getWhere() {
		String where = "";
		// The correlated subquery keeps, per account, only the latest closing on or before the
		// chosen date. Example: closings on the 10th, 20th and 30th with the date set to the 25th
		// keep only the 20th.
		if (this.tfSomenteUltimosFechamentos.isSelected() && this.tfDataFechamento.getValue() != null) {
			where += " and cc.data_fechamento = (select max(data_fechamento) from tb_caixa_conta"
					+ " where id_agencia_conta = ac.id_agencia_conta and data_fechamento <= '" + Util.dateFormat.format(this.tfDataFechamento.getValue()) + "')";
		}
		// `ATIVO` also includes accounts inactivated on or after the closing date, so accounts
		// that were still active then are listed. `INATIVO` matches the status alone. The closing
		// date is non-null here because `pesquisar` checks it first.
		if (!this.tfStatus.getValue().trim().isEmpty()) {
			if (!this.tfStatus.getValue().contains("INATIVO")) {
				where += " and (ac.status = '" + this.tfStatus.getValue() + "' or ac.data_inativacao >= '" +Util.dateFormat.format( this.tfDataFechamento.getValue()) + "') ";
			} else {
				where += " and ac.status = '" + this.tfStatus.getValue() + "' ";
			}
		}
		where += " and b.id_cliente = " + Session.getOrganizacao().getIdCliente() + " ";

		return where;
	}

	protected CaixaConta newInstanceClass() {
		return new CaixaConta();
	}
	
	protected Integer getLimit() {
		return null;
	}

	protected Class getClasse() {
		return CaixaConta.class;
	}

	protected String getOrderByDefault() {
		return " order by ac.nome ";
	}

	protected String[] getFieldsSearch() {
		return new String[] { "ac.nome" };
	}

	/**
	 * Headers here are the keys used by `addTotalColumn`, `updateFilters` and `updateRenderers`,
	 * so renaming one means renaming it in all of them.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Conta/Caixa", "_agenciaConta", 200));
		columns.add(new CellConfig("Data Fechamento", "dataFechamento", 120));
		columns.add(new CellConfig("R$ Anterior", "saldoAnterior", 85));
		columns.add(new CellConfig("R$ Entrada", "entradas", 85));
		columns.add(new CellConfig("R$ Saida", "saidas", 85));
		columns.add(new CellConfig("R$ Saque", "saques", 85));
		columns.add(new CellConfig("R$ Deposito", "depositos", 85));
		columns.add(new CellConfig("R$ Final", "saldo", 85));
		columns.add(new CellConfig("CH Anterior", "chequeSaldoAnterior", 85));
		columns.add(new CellConfig("CH Entrada", "chequeEntradas", 85));
		columns.add(new CellConfig("CH Saida", "chequeSaidas", 85));
		columns.add(new CellConfig("CH Saque", "chequeSaques", 85));
		columns.add(new CellConfig("CH Deposito", "chequeDepositos", 85));
		columns.add(new CellConfig("CH Final", "chequeSaldoFinal", 85));
		columns.add(new CellConfig("Saldo Anterior", "totalSaldoAnterior", 100));
		columns.add(new CellConfig("Entradas", "totalEntradas", 100));
		columns.add(new CellConfig("Saidas", "totalSaidas", 100));
		columns.add(new CellConfig("Saques", "totalSaques", 100));
		columns.add(new CellConfig("Depositos", "totalDepositos", 100));
		columns.add(new CellConfig("Saldo Final", "totalSaldoFinal", 100));
		columns.add(new CellConfig("Usuário Fechamento", "_usuarioFechamento", 100));
		columns.add(new CellConfig("Data Fechamento Anterior", "_dataFechamentoAnterior", 100));
		return columns;
	}
	
	public void updateFilters() {
		// Maps the "Conta/Caixa" and "Data Fechamento" headers to SQL expressions; `date()`
		// ignores the time part of the closing timestamp.
		this.table.addFilter("Conta/Caixa", new AgenciaContaFilter(this, "ac.id_agencia_conta"));
		this.table.addFilter("Data Fechamento", new DateFilter(this, "date(cc.data_fechamento)"));
	};
	

	/**
	 * Cash columns get a green background and cheque columns a yellow one. The background stays
	 * fixed when a row is selected, so selection shows only as red text.
	 */
	@Override
	public void updateRenderers() {
		ColumnRenderer rendererDinheiro = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				comp.setBackground(new Color(224,255,240));
				comp.setForeground(Color.BLACK);
				if (isSelected) {
					comp.setForeground(Color.RED);
				}
				return comp;
			}
		};
		
		// Each column is checked before use because the model may not contain every header;
		// `getColumn` is only called for names actually present.
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		
		if (cols.contains("R$ Anterior")){
			table.getColumn("R$ Anterior").setCellRenderer(rendererDinheiro);
		}
		if (cols.contains("R$ Entrada")){
			table.getColumn("R$ Entrada").setCellRenderer(rendererDinheiro);
		}
		if (cols.contains("R$ Saida")){
			table.getColumn("R$ Saida").setCellRenderer(rendererDinheiro);
		}
		if (cols.contains("R$ Saque")){
			table.getColumn("R$ Saque").setCellRenderer(rendererDinheiro);
		}
		if (cols.contains("R$ Deposito")){
			table.getColumn("R$ Deposito").setCellRenderer(rendererDinheiro);
		}
		if (cols.contains("R$ Final")){
			table.getColumn("R$ Final").setCellRenderer(rendererDinheiro);
		}
		
		
		ColumnRenderer rendererCheque = new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				comp.setBackground(new Color(255,255,192));
				comp.setForeground(Color.BLACK);
				if (isSelected) {
					comp.setForeground(Color.RED);
				}
				return comp;
			}
		};
		
		
		if (cols.contains("CH Anterior")){
			table.getColumn("CH Anterior").setCellRenderer(rendererCheque);
		}
		if (cols.contains("CH Entrada")){
			table.getColumn("CH Entrada").setCellRenderer(rendererCheque);
		}
		if (cols.contains("CH Saida")){
			table.getColumn("CH Saida").setCellRenderer(rendererCheque);
		}
		if (cols.contains("CH Saque")){
			table.getColumn("CH Saque").setCellRenderer(rendererCheque);
		}
		if (cols.contains("CH Deposito")){
			table.getColumn("CH Deposito").setCellRenderer(rendererCheque);
		}
		if (cols.contains("CH Final")){
			table.getColumn("CH Final").setCellRenderer(rendererCheque);
		}
	}
}
