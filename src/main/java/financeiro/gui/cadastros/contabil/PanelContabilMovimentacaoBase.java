package financeiro.gui.cadastros.contabil;

import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.JScrollPane;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.ExcelExport;

import base.persistencia.tables.permissoes.Org;

/**
 * A tab of the accounting integration screens (FrameContabilIntegracaoReceitas and
 * FrameContabilIntegracaoReceitas2), listing rows of type T. The frame hands each tab the filter
 * of the period (setFilter), and the tab lists its movements in a table with totals; the rows it
 * lists are what the frame exports.
 */
public abstract class PanelContabilMovimentacaoBase<T extends PesquisaMovimentoContabil> extends Panel {

	private static final long serialVersionUID = 1L;

	private final Window owner;
	private final Class<T> tipoLinha;
	private ContabilMovimentacaoFilter filter = new ContabilMovimentacaoFilter();

	protected TableBase table;
	/** Ordering of the analytic listing; the tabs that offer one fill its options ("code, A / B / C"). */
	protected Combo tfOrdenarPor;
	private Label lbOrdenarPor;

	public PanelContabilMovimentacaoBase(Window owner, Class<T> tipoLinha) {
		this.owner = owner;
		this.tipoLinha = tipoLinha;
		initComponents();
	}

	public void initComponents() {
		setLayout(new BorderLayout());
		table = new TableBase(getColumnsConfig(), true);
		table.setAutoresizeOff();
		addColumnsRenderes();
		addColumnTotals();

		tfOrdenarPor = new Combo();
		tfOrdenarPor.setPreferredSize(420);
		tfOrdenarPor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (getConsolidacao() != null && filter.getMovimentacaoAnalitica()) {
					listar();
				}
			}
		});
		lbOrdenarPor = new Label("Ordenar por:");
		Panel panelOrdem = new Panel();
		panelOrdem.setLayout(new FlowLayout(FlowLayout.LEFT));
		panelOrdem.add(lbOrdenarPor);
		panelOrdem.add(tfOrdenarPor);

		add(panelOrdem, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/** Lists the tab's movements for the current filter. */
	public abstract void listar();

	public abstract ArrayList<CellConfig> getColumnsConfig();

	/** The kind of movement of the tab (PesquisaMovimentoContabil constants), which the exports use. */
	public abstract String getTipoMovimentoContabil();

	protected void addColumnsRenderes() {
	}

	protected void addColumnTotals() {
	}

	/** The accounts of the accounting export, shown before the history. */
	protected ArrayList<CellConfig> getColumnsExportaContabil() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Conta débito", "contaDebito", 120));
		columns.add(new CellConfig("Conta crédito", "contaCredito", 120));
		return columns;
	}

	/** The listed rows that are accounting movements, as the exports take them. */
	public ArrayList<T> getDadosExportacao() {
		ArrayList<T> movs = new ArrayList<T>();
		for (Object linha : table.getDados()) {
			if (tipoLinha.isInstance(linha)) {
				movs.add(tipoLinha.cast(linha));
			}
		}
		return movs;
	}

	public ContabilMovimentacaoFilter getFilter() {
		return filter;
	}

	/** Takes the period's filter and lists the tab with it. */
	public void setFilter(ContabilMovimentacaoFilter filter) {
		this.filter = filter;
		listar();
	}

	public Window getOwner() {
		return owner;
	}

	/** RECEITA; the expense tabs answer DESPESA. */
	protected String getOperacao() {
		return Transacao.RECEITA;
	}

	public ConsolidacaoFinanceira getConsolidacao() {
		return filter.getConsolidacao();
	}

	public Org getOrg() {
		return filter.getOrg();
	}

	public Integer getIdGrupoContabil() {
		return filter.getGrupoContabil() != null ? filter.getGrupoContabil().getIdGrupoContabil() : null;
	}

	/** FATURADO or ADIANTAMENTO; null for all. */
	public String getReferencia() {
		return filter.getReferencia() == null || filter.getReferencia().trim().isEmpty() ? null : filter.getReferencia();
	}

	public Date getDataCompetenciaInicio() {
		return filter.getDataCompetenciaInicio();
	}

	public Date getDataCompetenciaFim() {
		return filter.getDataCompetenciaFim();
	}

	/** Whether the movements are listed one a transaction (analytic) instead of summed. */
	public boolean getGroupByMovimentacaoAnalitica() {
		return filter.getMovimentacaoAnalitica();
	}

	/**
	 * The order of the analytic listing chosen in tfOrdenarPor ("Grupo contábil / Plano de Conta /
	 * ..." becomes the columns of the view v in that order); null for the query's own order.
	 */
	public String getOrderByMovimentacaoAnalitica() {
		Object opcao = tfOrdenarPor.getSelectedItem();
		if (!filter.getMovimentacaoAnalitica() || opcao == null) {
			return null;
		}
		StringBuilder order = new StringBuilder();
		for (String parte : opcao.toString().split("/")) {
			String coluna = colunaOrdem(parte.trim());
			if (coluna != null) {
				order.append(order.length() == 0 ? "" : ", ").append(coluna);
			}
		}
		return order.length() == 0 ? null : order.toString();
	}

	private static String colunaOrdem(String parte) {
		switch (parte) {
		case "Grupo contábil":
			return "v.grupo_contabil";
		case "Referência":
			return "v.referencia_pagamento";
		case "Plano de Conta":
			return "v.indice, v.plano_conta, v.id_plano_conta";
		case "Pagamento":
			return "v.data_pagamento";
		case "Conta":
			return "v.conta, v.id_agencia_conta";
		case "Transação":
			return "v.id_transacao";
		default:
			return null;
		}
	}

	public void exportarExcel() {
		File file = MessagesDialog.openFileChosser(owner, getTipoMovimentoContabil() + ".xls");
		if (file == null) {
			return;
		}
		try {
			ExcelExport.exportXLS(table, file);
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}
	}

	/** The listed columns and rows, separated by semicolons. */
	public void exportarCSV() {
		File file = MessagesDialog.openFileChosser(owner, getTipoMovimentoContabil() + ".csv");
		if (file == null) {
			return;
		}
		try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
			StringBuilder linha = new StringBuilder();
			for (int c = 0; c < table.getColumnCount(); c++) {
				linha.append(c == 0 ? "" : ";").append(table.getColumnName(c));
			}
			out.println(linha);
			for (int r = 0; r < table.getRowCount(); r++) {
				linha = new StringBuilder();
				for (int c = 0; c < table.getColumnCount(); c++) {
					Object valor = table.getValueAt(r, c);
					linha.append(c == 0 ? "" : ";").append(valor == null ? "" : valor.toString().replace(";", ","));
				}
				out.println(linha);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}
	}
}
