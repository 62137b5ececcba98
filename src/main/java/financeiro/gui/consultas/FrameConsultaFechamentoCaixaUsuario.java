/*
 * Shows the cash closings recorded for one bank agency account, filtered by a closing-date
 * interval, in a search dialog built on FramePesquisaDialog. initLayout creates the account picker
 * and the date interval and rebuilds the search panel around them. The constructors then lock or
 * unlock the picker and, when an account id is passed in, run the search at once. On each search
 * getWhere builds the filter from the stored id or the picker plus the date bounds, and
 * updateRenderers gives the Saldo column its balance renderer.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.gui.tables.renderers.SaldoValorCellRenderer;

import financeiro.gui.lov.ContaLov;
import financeiro.persistencia.tables.CaixaConta;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "cadastro.fechamento.caixa")
public class FrameConsultaFechamentoCaixaUsuario extends FramePesquisaDialog {

	/**
	 * Account id passed to a constructor; when it is set, getWhere uses it instead of whatever the
	 * picker holds.
	 */
	private Integer idAgenciaConta;
	/**
	 * Both components are assigned only in initLayout, and the constructors use tfContaLov right
	 * after super(), so initLayout has to run inside the superclass constructor. An initializer on
	 * either field would replace the built component, since Java runs field initializers after
	 * super() returns.
	 */
	private DateChangeInterval tfDataInicio;
    private ContaLov tfContaLov;

	/**
	 * No account id is given here, so idAgenciaConta stays null and no search runs on open, since
	 * isConsultarDefault returns false. The picker is unlocked, so the user chooses the account.
	 */
	public FrameConsultaFechamentoCaixaUsuario(java.awt.Window parent, boolean modal) {
		super(parent, modal);
		this.tfContaLov.setState(true);
	}

	public FrameConsultaFechamentoCaixaUsuario(Window parent, boolean modal, Integer idAgenciaConta) {
		super(parent, modal);
		this.idAgenciaConta = idAgenciaConta;
        // Locks the picker and shows the given id in it, so the account on screen matches the one
        // getWhere filters on.
        this.tfContaLov.setState(false);
        this.tfContaLov.setObject(this.idAgenciaConta);
		// Searches right away because the account is already known; getWhere takes it from
		// idAgenciaConta.
		pesquisar();
	}

	public FrameConsultaFechamentoCaixaUsuario(Window parent, boolean modal, IResultConsulta resultConsulta, Integer idAgenciaConta) {
		// Same steps as the constructor above, with resultConsulta handed to the base dialog.
		super(parent, modal, resultConsulta);
		this.idAgenciaConta = idAgenciaConta;
        this.tfContaLov.setState(false);
        this.tfContaLov.setObject(this.idAgenciaConta);
		this.pesquisar();
	}

    @Override
	public void initLayout() {
		super.initLayout();
        this.tfDataInicio = new DateChangeInterval();
        this.tfContaLov = new ContaLov();

		this.tfDataInicio.setMonthInterval(DateUtil.getSQLDate());
        this.tfContaLov.setPreferredSize(250);
        // The picker is read-only. The account used in the filter comes from the constructor
        // argument, or from the picker when the dialog is opened without one.
        this.tfContaLov.setState(false);

        // Clears whatever the base layout put in the search panel, then places the account picker,
        // the date interval and the search button on row 0; columns 4 and 5 stay empty.
        framePesquisa.getPanelSearch().removeAll();
        framePesquisa.getPanelSearch().add(Label.with("Agência Conta:"), label().line(0));
        framePesquisa.getPanelSearch().add(this.tfContaLov, grid().line(0).col(1).fill());
        framePesquisa.getPanelSearch().add(Label.with("Data Início:"), label().line(0).col(2));
		framePesquisa.getPanelSearch().add(this.tfDataInicio, grid().line(0).col(3).fill());
		framePesquisa.getPanelSearch().add(this.framePesquisa.getBtBuscar(), grid().line(0).col(6));
	}

	@Override
	public void updateRenderers() {
		// Returns early when the search frame does not exist yet, since there is no table to
		// configure.
		if (framePesquisa == null)
			return;

		// Header names are copied into a list only to test membership, so the renderer is attached
		// only when the current model has a Saldo column.
		ArrayList<String> cols = new ArrayList(0);
		cols.addAll(Arrays.asList(framePesquisa.getTable().getModelBase().getColumns()));

		if (cols.contains("Saldo")) framePesquisa.getTable().getColumn("Saldo").setCellRenderer(new SaldoValorCellRenderer());
	}

	@Override
	public void pesquisar() {
		framePesquisa.pesquisar();
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Fechamento de Caixa";
	}

	public boolean isConsultarDefault() {
		return false;
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		// The Saldo header must stay exactly as written for updateRenderers to find it.
		ArrayList<CellConfig> columns = new ArrayList(0);

		columns.add(new CellConfig("Nr", "$nr", 20));
		columns.add(new CellConfig("Conta", "_agenciaConta", 250));
		columns.add(new CellConfig("Data Fechamento", "dataFechamento", 200));
		columns.add(new CellConfig("Cheque Saques", "chequeSaques", 210));
		columns.add(new CellConfig("Cheque Entradas", "chequeEntradas", 210));
		columns.add(new CellConfig("Cheque Saídas", "chequeSaidas", 210));
		columns.add(new CellConfig("Cheque Saldo Final", "chequeSaldoFinal", 210));
		columns.add(new CellConfig("Cartão Saldo Ant.", "cartaoSaldoAnterior", 210));
		columns.add(new CellConfig("Cartão Deps.", "cartaoDepositos", 210));
		columns.add(new CellConfig("Cartão Saq.", "cartaoSaques", 210));
		columns.add(new CellConfig("Cartão Entradas", "cartaoEntradas", 210));
		columns.add(new CellConfig("Cartão Saídas", "cartaoSaidas", 210));
		columns.add(new CellConfig("Cartão Saldo", "cartaoSaldoFinal", 210));
		columns.add(new CellConfig("Saldo", "saldo", 210));
		columns.add(new CellConfig("Usuário Fechamento", "_usuarioFechamento", 210));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new CaixaConta().toSelect();
	}

	@Override
	protected String getWhere() {
		// The constructor's id takes precedence over the picker, whose value is used only when no
		// id was given; either value is quoted as an SQL string. The ac and cc aliases here must
		// match the select built by CaixaConta.toSelect.
		String where = " AND ac.id_agencia_conta = '" + (this.idAgenciaConta != null ? this.idAgenciaConta : this.tfContaLov.getValue()) + "' ";
		// At most one of the three date clauses below applies: start only gives >=, end only gives
		// <=, both give BETWEEN, and neither leaves only the account filter. Example: with only a
		// start date S the result is the account clause followed by AND DATE(cc.data_fechamento)
		// >= 'S'.
		if((this.tfDataInicio.getDataInicio() != null) && (this.tfDataInicio.getDataFim() == null))
			where += " AND DATE(cc.data_fechamento) >= '"+ this.tfDataInicio.getDataInicio() + "' ";

		if((this.tfDataInicio.getDataInicio() == null) && (this.tfDataInicio.getDataFim() != null))
			where += " AND DATE(cc.data_fechamento) <= '"+ this.tfDataInicio.getDataFim() + "' ";

		if((this.tfDataInicio.getDataInicio() != null) && (this.tfDataInicio.getDataFim() != null))
			where += " AND DATE(cc.data_fechamento) BETWEEN '"+ this.tfDataInicio.getDataInicio() + "' AND '" + this.tfDataInicio.getDataFim() + "' ";
		return where;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<CaixaConta> getClasse() {
		return CaixaConta.class;
	}

	@Override
	protected String getOrderByDefault() {
		// Newest closings come first.
		return " order by cc.data_fechamento desc ";
	}

	@Override
	protected String[] getFieldsSearch() {
		// Columns the base text search matches against, using the same ac and cc aliases as
		// getWhere.
		return new String[] {"ac.nome", "cc.data_fechamento", "cc.saldo"};
	}
}
