/*
 * A boleto search with date, "nosso número", remittance file, receipt method and transaction
 * situation filters. initLayout rebuilds the parent's search panel around these fields and adds a
 * sum of the value column. getWhere turns the filled fields into an SQL fragment appended to the
 * Boleto.toSelect query. validaCampos requires both due dates first, since getWhere formats them
 * unconditionally. Callers can narrow the results further through setStatusBoleto and
 * setExcludeBoletosBordero before searching.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.gui.lov.MetodoRecebimentoLov;
import financeiro.persistencia.tables.Boleto;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.TextField;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.Util;

@Permissao(type = "FORM", value = "consulta.boleto")
public class FrameConsultaBoleto extends FramePesquisaDialog {

	/**
	 * When null, no status filter is added. When set, it must equal b.status exactly.
	 */
	private String statusBoleto;
	/**
	 * When true, boletos listed in tb_bordero_boleto are excluded.
	 */
	private boolean excludeBoletosBordero = false;

	private MetodoRecebimentoLov tfMetodoRecebimento;
	private SQLData tfDataVectoInicio;
	private SQLData tfDataVectoFim;
	private Combo tfSituacaoTransacao;
	private TextField tfNossoNumeroInicio;
	private TextField tfNossoNumeroFim;
	private TextField tfArquivoRemessa;

	public FrameConsultaBoleto(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaBoleto(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	public void initLayout() {
		super.initLayout();

		Panel panel = framePesquisa.getPanelSearch();

		tfMetodoRecebimento = new MetodoRecebimentoLov();
		tfDataVectoInicio = new SQLData();
		tfDataVectoFim = new SQLData();
		tfSituacaoTransacao = new Combo();
		tfNossoNumeroInicio = new TextField();
		tfNossoNumeroFim = new TextField();
		tfArquivoRemessa = new TextField();

		tfMetodoRecebimento.setPreferredSize(300, 23);
		tfSituacaoTransacao.setItens(" ,-- Todos --;ABERTO,Aberto;PAGO,Pago;PARCIAL,Parcial;BAIXADA,Baixada");

		// Clears the parent's default search panel, so its search field and button are added again
		// in the new grid.
		panel.removeAll();

		panel.add(new Label("Busca:"), grid().line(0).col(0).east());
		panel.add(framePesquisa.getTfSearch(), grid().line(0).col(1).west().width(5).fill());

		panel.add(new Label("Metod. Rec.:"), grid().line(1).col(0).east());
		panel.add(tfMetodoRecebimento, grid().line(1).col(1).west().width(5).fill());

		panel.add(new Label("Data Vecto de:"), grid().line(2).col(0).east());
		panel.add(tfDataVectoInicio, grid().line(2).col(1).west());
		panel.add(new Label("Até:"), grid().line(2).col(2).east());
		panel.add(tfDataVectoFim, grid().line(2).col(3).west());
		panel.add(new Label("Situação:"), grid().line(2).col(4).east());
		panel.add(tfSituacaoTransacao, grid().line(2).col(5).west().fill());

		panel.add(new Label("Nosso Numero de:"), grid().line(3).col(0).east());
		panel.add(tfNossoNumeroInicio, grid().line(3).col(1).west().fill());
		panel.add(new Label("Até:"), grid().line(3).col(2).east());
		panel.add(tfNossoNumeroFim, grid().line(3).col(3).west().fill());
		panel.add(new Label("Arq. Remessa:"), grid().line(3).col(4).east());
		panel.add(tfArquivoRemessa, grid().line(3).col(5).west().fill());

		panel.add(framePesquisa.getBtBuscar(), grid().line(2).col(6).west());

		framePesquisa.getScroll().setPreferredSize(new Dimension(850, 400));

		// Shows the sum of valorBoleto under the "Valor" column.
		framePesquisa.getTable().addTotalColumn("Valor", new TotalColumnSoma("valorBoleto"));
	}

	@Override
	protected String getTitulo() {
		return "Consulta de Boletos";
	}

	@Override
	public boolean isConsultarDefault() {
		// The search does not run on open, because the due dates must be filled first.
		return false;
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("ID", "idBoleto", 60));
		columns.add(new CellConfig("Nome", "_pagador", 200));
		columns.add(new CellConfig("Metod. Receb.", "_metodoRecebimento", 100));
		columns.add(new CellConfig("Nosso Numero", "nossoNumero", 100));
		columns.add(new CellConfig("Vecto", "dataVencimento", 100));
		columns.add(new CellConfig("Valor", "valorBoleto", 100));
		columns.add(new CellConfig("Situação", "status", 100));
		columns.add(new CellConfig("Arquivo", "arquivoRemessa", 100));
		return columns;
	}

	@Override
	protected String getQuery() {
		return new Boleto().toSelect();
	}

	@Override
	protected String getWhere() {
		String where = "";

		// A correlated subquery on b.id_boleto that ends after "where" so conditions can follow.
		// It is used twice below with different conditions. The aliases b, pag and mr used in this
		// class must match the query from Boleto.toSelect.
		String whereTransacao = " select \t\tt.id_transacao" + " \tfrom \t\ttb_boleto_transacao bt \t\tinner join tb_transacao t on t.id_transacao = bt.id_transacao "

		+ " where\t\tbt.id_boleto = b.id_boleto ";

		// Remover os boletos CANCELADOS
		where += " and b.status <> 'CANCELADO' ";
		// considerar apenas boletos com transacao ATIVA
		where += " and exists(" + whereTransacao + " and t.status = 'ATIVO') ";

		// datas de vencimento sempre obrigatorias
		where += " and b.data_vencimento >= '" + Util.dateFormat.format(tfDataVectoInicio.getValue()) + "' ";
		where += " and b.data_vencimento <= '" + Util.dateFormat.format(tfDataVectoFim.getValue()) + "' ";

		// Text filters are trimmed and single quotes are doubled, so O'X becomes 'O''X'. The
		// comparison is on quoted text, so "9" sorts after "10".
		if (tfNossoNumeroInicio.getValue().trim().equals("") == false) {
			where += " and b.nosso_numero >= '" + tfNossoNumeroInicio.getValue().trim().replace("'", "''") + "' ";
		}

		if (tfNossoNumeroFim.getValue().trim().equals("") == false) {
			where += " and b.nosso_numero <= '" + tfNossoNumeroFim.getValue().trim().replace("'", "''") + "' ";
		}

		// This is a prefix match: "REM01" matches every file name that starts with REM01.
		if (tfArquivoRemessa.getValue().trim().equals("") == false) {
			where += " and b.arquivo_remessa like '" + tfArquivoRemessa.getValue().trim().replace("'", "''") + "%' ";
		}

		// When a receipt method is chosen, only its id is filtered on.
		if (tfMetodoRecebimento.getObject() != null) {
			where += " and b.id_metodo_recebimento = " + tfMetodoRecebimento.getObject().getIdMetodoRecebimento() + " ";
		}

		// so considerar transacao com o status especificado
		if (tfSituacaoTransacao.getValue().trim().equals("") == false) {
			where += " and exists(" + whereTransacao + " and t.situacao = '" + tfSituacaoTransacao.getValue() + "') ";
		}

		// This filter is combined with the non-CANCELADO rule above, so setting "CANCELADO"
		// returns no rows.
		if (statusBoleto != null) {
			where += " and b.status = '" + statusBoleto + "' ";
		}

		if(excludeBoletosBordero)
			where += " and not exists(select bb.id_bordero from tb_bordero_boleto bb where bb.id_boleto = b.id_boleto) ";
		
		// The result always starts with the status and active-transaction conditions, so it is
		// never empty.
		return where;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return Boleto.class;
	}

	@Override
	protected String getOrderByDefault() {
		// Rows are sorted by due date, then by payer name within the same date.
		return " order by b.data_vencimento, pag.nome ";
	}

	@Override
	protected String[] getFieldsSearch() {
		return new String[] { "b.id_boleto", "b.nosso_numero", "pag.nome", "mr.nome" };
	}

	@Override
	protected boolean validaCampos() {

		// getWhere formats both dates without checking for null, so these checks must pass before
		// it runs.
		if (tfDataVectoInicio.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de vencimento inicial");
			tfDataVectoInicio.requestFocusComponent();
			return false;
		}

		if (tfDataVectoFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a data de vencimento final");
			tfDataVectoFim.requestFocusComponent();
			return false;
		}

		return true;
	}

	/*
	 * ================= GET/SET =================
	 */

	public MetodoRecebimentoLov getTfMetodoRecebimento() {
		return tfMetodoRecebimento;
	}

	public void setTfMetodoRecebimento(MetodoRecebimentoLov tfMetodoRecebimento) {
		this.tfMetodoRecebimento = tfMetodoRecebimento;
	}

	public Combo getTfSituacaoTransacao() {
		return tfSituacaoTransacao;
	}

	public void setTfSituacaoTransacao(Combo tfSituacaoTransacao) {
		this.tfSituacaoTransacao = tfSituacaoTransacao;
	}

	public String getStatusBoleto() {
		return statusBoleto;
	}

	public void setStatusBoleto(String statusBoleto) {
		this.statusBoleto = statusBoleto;
	}

	public boolean isExcludeBoletosBordero() {
		return excludeBoletosBordero;
	}

	public void setExcludeBoletosBordero( boolean excludeBoletosBordero ) {
		this.excludeBoletosBordero = excludeBoletosBordero;
	}

}
