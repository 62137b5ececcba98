/*
 * A search window that lists DRE accounting movements summed per transaction and can reprocess
 * selected transactions. The user filters by movement date range, movement type and the baixa and
 * encargo/desconto flags, and can keep only rows whose movement month or year differs from the
 * transaction's competence date. getQuery, getWhere and getGroupBy give the inherited search its
 * SQL, and each row maps to PesquisaMovimentoContabilTransacao. A menu action sends the selected
 * transaction ids to MovimentoContabilManager in pages of 100 and then searches again. A popup
 * item opens the cost-center apportionment editor for one selected transaction.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.actions.IAction;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FramePesquisa;
import base.security.Session;
import base.util.ArrayUtils;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.dre.FrameCadastroEdicaoRateioCentroCusto;
import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabilTransacao;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class FramePesquisaMovimentoContabilInconsistente extends FramePesquisa {

	/**
	 * Both bounds start as the first and last day of the current month (set in initComponents); a
	 * null value drops that bound from the filter.
	 */
	protected SQLData dataMovimentoInicio;
	protected SQLData dataMovimentoFim;
	
	/**
	 * These checks switch between flag values rather than widen the result: checked keeps only
	 * rows with the flag at 1, unchecked only rows with it at 0.
	 */
	protected Check checkIncluirBaixas;
	protected Check checkIncluirEncargosDescontos;
	/**
	 * When selected, rows are limited to those whose movement month or year differs from the
	 * transaction's competence date.
	 */
	protected Check checkSomenteInconsistencias;
	
	/**
	 * The chosen value is compared with mov.op in getWhere; an empty value adds no type filter.
	 */
	protected Combo tfMovimento;
	

	public SQLData getDataMovimentoInicio() {
		return dataMovimentoInicio;
	}

	public void setDataMovimentoInicio(SQLData dataMovimentoInicio) {
		this.dataMovimentoInicio = dataMovimentoInicio;
	}

	public SQLData getDataMovimentoFim() {
		return dataMovimentoFim;
	}

	public void setDataMovimentoFim(SQLData dataMovimentoFim) {
		this.dataMovimentoFim = dataMovimentoFim;
	}

	public Check getCheckSomenteInconsistencias() {
		return checkSomenteInconsistencias;
	}

	public void setCheckSomenteInconsistencias(Check checkSomenteInconsistencias) {
		this.checkSomenteInconsistencias = checkSomenteInconsistencias;
	}



	public FramePesquisaMovimentoContabilInconsistente(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		
		// Builds an "Opções" menu with one item that runs processarDadosConsolidacao on the rows
		// currently selected in the table.
		AbstractMenuPersonalizado menu = new AbstractMenuPersonalizado(this, jMenuBar1) {
			@Override
			public void constructMenu() {
				addMenu("Opções", 'O');
					addMenuItem("Processar dados das transações selecionadas", null, new IAction(FramePesquisaMovimentoContabilInconsistente.this, false) {
						private static final long serialVersionUID = 1L;

						@Override
						public void execute(Window window, Object objeto) {
							FramePesquisaMovimentoContabilInconsistente.this.processarDadosConsolidacao();
						}
					});				
			}
		};
		
		return menu;
	}


	protected Dimension getTablePreferedSize() {
		return new Dimension(750, 250);
	}

	@Override
	public void initComponents() {
		super.initComponents();

		initTelaInfo("Movimentos Inconsistentes", "Movimentos contábeis", "refresh_financeiro_40.png");
		setResizable(false);
		
		// Drops the inherited search controls so the layout below is built from scratch; btBuscar
		// and btLimpar are added back inside panelButtons.
		panelSearch.removeAll();
		dataMovimentoInicio = new SQLData();
		dataMovimentoFim = new SQLData();
		
		checkIncluirBaixas = new Check();
		checkIncluirBaixas.setText("Incluir Baixas");
		
		checkIncluirEncargosDescontos = new Check();
		checkIncluirEncargosDescontos.setText("Incluir Encargos e Descontos");
		
		checkSomenteInconsistencias = new Check();
		checkSomenteInconsistencias.setText("Somente Inconsistências");
		
		tfMovimento = new Combo();
		tfMovimento.setItens(" ,--Todos--;+,RECEITAS;-,DESPESAS");
		
		dataMovimentoInicio.setMinimumSize(new Dimension(110, 30));
		dataMovimentoFim.setMinimumSize(new Dimension(110, 30));

		// createDate(true) gives the first day of the current month and createDate(false) the last
		// day.
		dataMovimentoInicio.setValue(createDate(true));
		dataMovimentoFim.setValue(createDate(false));
		
		// Grid row 0 holds the date range and type combo; row 1 holds the three checks.
		int linha = 0;
		Label lbDataMovimentoInicio = new Label("Dt. Movimento:");
		panelSearch.add(lbDataMovimentoInicio, label().line(linha).col(0));
		panelSearch.add(dataMovimentoInicio, grid().line(linha).col(1));
		
		Label lbDataMovimentoFim = new Label("Até:");
		panelSearch.add(lbDataMovimentoFim, label().line(linha).col(2));
		panelSearch.add(dataMovimentoFim, grid().line(linha).col(3));
		
		panelSearch.add(new Label("Tipo Mov.:"), grid().line(linha).col(4));
		panelSearch.add(tfMovimento, grid().line(linha).col(5));
		
		linha++;
		panelSearch.add(checkIncluirBaixas, grid().line(linha).col(0).width(2).west());
		panelSearch.add(checkIncluirEncargosDescontos, grid().line(linha).col(1).width(6).west().margin(0, 25, 0, 0));
		panelSearch.add(checkSomenteInconsistencias, grid().line(linha).col(4).width(2).west());
		
		
		
		Panel panelButtons = new Panel();
		panelButtons.setBorder(BorderFactory.createEtchedBorder());
		
		panelButtons.add(btBuscar, grid().pos(0, 8).fill());
		panelButtons.add(btLimpar, grid().pos(1, 8).fill());
		
		// The button panel spans both grid rows (height 2) and is pushed right by its left margin.
		panelSearch.add(panelButtons, grid().pos(0, 7).east().height(2).margin(0, 250, 0, 0));
		
		JMenuItem miCentro = new JMenuItem("Editar Centro de Custo");
		miCentro.addActionListener(new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				editarCentroCusto();
			}
			
		});
		
		
		// The popup has to be enabled before getPopupMenu is used to add the cost-center item.
		table.addPopupMenuListener();
		table.getPopupMenu().add(miCentro);
		// The totals use the same property names as the matching columns in getColumnsConfig, so
		// both must change together.
		table.addTotalColumn("Valor Bruto Movimento", new TotalColumnSoma("valorMovimento"));
		table.addTotalColumn("Valor Transação", new TotalColumnSoma("_transacaoValor"));
		
		
	
		
	}

	
	@Override
	public void limparCampos() {
		super.limparCampos();

		tfMovimento.setValue("");
		checkIncluirBaixas.setSelected(false);
		checkIncluirEncargosDescontos.setSelected(false);
		checkSomenteInconsistencias.setSelected(false);
	}

	@Override
	public void pesquisar() {
		super.pesquisar();
	}

	/**
	 * Sums mov.valor per transaction and leaves out payment, advance and advance-settlement rows.
	 * The trailing "where 1=1" lets every clause from getWhere start with " and ".
	 */
	@Override
	protected String getQuery() {
		
		return 
		" select " + 
		"\tmov.id_movimento_contabil, " + 
		"\tmov.id_transacao, " + 
		"\tsum(mov.valor) valor_movimento, " + 
		"\tt.valor transacao_valor, " + 
		"\ttmc.data_movimento," + 
		"\t\tt.data_competencia, " + 
		"\tt.ano_competencia transacao_ano_competencia, " + 
		"\tt.mes_competencia transacao_mes_competencia, " + 
		"\tmov.ano_competencia, " + 
		"\tmov.mes_competencia " + 
		" " + 
		"\tfrom " + 
		" v_movimento_dre mov " + 
		"\tjoin tb_movimento_contabil tmc on " + 
		"\t\ttmc.id_movimento_contabil = mov.id_movimento_contabil" + 
		"\t\tjoin tb_transacao t on t.id_transacao = mov.id_transacao" + 
		"\t " + 
		" where 1=1 " + 
		"\tand mov.is_pagto = 0 " + 
		" and mov.is_adiantamento = 0 " + 
		"  and mov.is_liquidacao_adiantamento = 0 ";
	}

	@Override
	protected String getWhere() {
		StringBuilder where = new StringBuilder("");

		// The date value is inlined as text inside date('...').
		if(dataMovimentoInicio.getValue() != null) {
			where.append(" and tmc.data_movimento >= date('" + dataMovimentoInicio.getValue() + "') ");
		}
		
		if(dataMovimentoFim.getValue() != null) {
			where.append(" and tmc.data_movimento <= date('" + dataMovimentoFim.getValue() + "') ");
		}
		
		// A movement dated in March for a transaction with February competence of the same year
		// fails the month test and is kept; same month but a different year is kept through the
		// year test.
		if(checkSomenteInconsistencias != null && checkSomenteInconsistencias.isSelected()) {
			where.append(" and ( month(tmc.data_movimento) <> month(t.data_competencia)" + 
			" \tor year(tmc.data_movimento) <> year(t.data_competencia) ) ");
		}
		
		// Exactly one of is_baixa = 1 or is_baixa = 0 is always appended, so rows of the other
		// kind never appear together.
		if(checkIncluirBaixas != null && checkIncluirBaixas.isSelected()) {
			where.append(" and mov.is_baixa = 1 ");
		}else {
			where.append(" and mov.is_baixa = 0 ");
		}
		
		if(checkIncluirEncargosDescontos != null && checkIncluirEncargosDescontos.isSelected()) {
			where.append(" and mov.is_encargo_desconto = 1 ");
		}else {
			where.append(" and mov.is_encargo_desconto = 0 ");
		}
		
		// The combo value is inlined between quotes and compared with mov.op.
		if(tfMovimento != null && !Validate.isNullOrEmpty(tfMovimento.getValue())) {
			where.append(" and mov.op = '" +tfMovimento.getValue() +  "' ");
		}
		
		
		return where.toString();
	}

	/**
	 * No limit value is supplied, unlike a numeric cap.
	 */
	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return PesquisaMovimentoContabilTransacao.class;
	}
	
	
	
	/**
	 * Grouping by transaction is what makes sum(mov.valor) a per-transaction total, so each
	 * transaction appears as one row.
	 */
	@Override
	public String getGroupBy() {
		return " group by mov.id_transacao ";
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<>(0);		
	
		columns.add(new CellConfig("Nr.", "$nr", 50));
		
		columns.add(new CellConfig("Id Transação", "idTransacao", 120));
		columns.add(new CellConfig("Data Movimento", "dataMovimento", 150));		
		columns.add(new CellConfig("Data Competência.", "_transacaoDataCompetencia", 150));		
		columns.add(new CellConfig("Valor Bruto Movimento", "valorMovimento", 130));	
		columns.add(new CellConfig("Valor Transação", "_transacaoValor", 130));
		
		columns.add(new CellConfig("Tr. Mês Competência", "_transacaoMesCompetencia", 130));
		columns.add(new CellConfig("Tr. Ano Competência", "_transacaoAnoCompetencia", 130));
		columns.add(new CellConfig("Mov. Mês Movimento", "mesCompetencia", 130));
		columns.add(new CellConfig("Mov. Ano Movimento", "anoCompetencia", 130));
		
		return columns;
	}


	/**
	 * Acts only when the table returns a single selected item. It reloads the full Transacao by
	 * primary key before opening the apportionment editor. Lookup errors are printed and nothing
	 * opens.
	 */
	protected  void editarCentroCusto() {
		PesquisaMovimentoContabilTransacao mov = (PesquisaMovimentoContabilTransacao) table.getOnlySelectedItem();
		if(mov != null) {
			Transacao transacao = new Transacao();
			transacao.setIdTransacao(mov.getIdTransacao());
			try {
				transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
				if(transacao != null) {
					new FrameConfig(this, new FrameCadastroEdicaoRateioCentroCusto(this, true, transacao));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (GenericException e) {
				e.printStackTrace();
			}
	
		}
	}


	/**
	 * The last day follows the month length: in February of a non-leap year the end bound is the
	 * 28th.
	 */
	private  Date createDate(boolean inicio) {
		LocalDate data = LocalDate.now();
		
		LocalDate targetDate = null;
		if(inicio) {
			targetDate = data.with(TemporalAdjusters.firstDayOfMonth());
		}else {
			targetDate = data.with(TemporalAdjusters.lastDayOfMonth());
		}
		return localDateToDate(targetDate);
	}
	

	/**
	 * Converts to a Date at midnight in the JVM's default time zone.
	 */
	private  Date localDateToDate(LocalDate date) {
	    return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}
	

	/**
	 * Returns without effect when nothing is selected or the user declines the confirmation. The
	 * selection is split into pages of 100. For example, 250 rows give pages of 100, 100 and 50,
	 * which makes three manager calls, each with one comma-separated id list.
	 */
	private void processarDadosConsolidacao() {
		ArrayList<PesquisaMovimentoContabilTransacao> movs = table.getSelectedItens();
		if(movs.isEmpty()) return;

		if(!MessagesDialog.confirmMessageSimNao(this, "Processar dados", "Deseja re-processar os dados das transações selecionadas?\n\nEste processo poderá demorar um certo tempo.")) {
			return;
		}

		
		List<List<PesquisaMovimentoContabilTransacao>> paginado = ArrayUtils.paginarArray(movs, 100);
		Loader loader = new Loader(this, (ArrayList)paginado) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					List<PesquisaMovimentoContabilTransacao> transacoes = (List<PesquisaMovimentoContabilTransacao>) obj;
					String idsTransacoes = StringUtil.commafyIds(transacoes, "idTransacao");
					// Only the transaction id list and the user are passed; the other arguments
					// are null.
					FramePesquisaMovimentoContabilInconsistente.with(MovimentoContabilManager.class).processarMovimentoContabil(null, idsTransacoes, null, null, null, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaMovimentoContabilInconsistente.this.window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				// The label uses the index given by Loader against the page count.
				return "Processando (" + index + "/" + paginado.size()+ ")";
			}
			
			@Override
			public void finish() {
				// Runs the search again after the loader finishes, so reprocessed transactions are
				// shown with fresh values.
				FramePesquisaMovimentoContabilInconsistente.this.pesquisar();
			}
		};
		// Cancelling is turned off, so once started every page is sent.
		loader.permiteCancelar(false);
		loader.execute();
	}
	
	
}
