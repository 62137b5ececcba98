/*
 * Lets a user pick a year and month, run the server-side movement reconciliation for that period,
 * and inspect the results in tabbed tables. Processing goes through
 * MovimentoConferenciaManager.processarPeriodo inside a Loader, one item per month: one month from
 * the Processar button or row popup, all twelve from the options popup. The Loader's finish step
 * always calls listarMovimentos. That method fills the faturamento and pagamento tables, built
 * from the same example object and where clause, and the yearly summary table. Cell renderers
 * colour rows by their inconsistency flag. Buttons open search frames prefilled with the month's
 * date range, and the standard record-editing buttons are hidden.
 */
package financeiro.gui.cadastros.inconsistencias;

import base.gui.Botao;
import base.gui.GuiUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.JAbstractFrameCadastro;
import base.gui.components.button.ButtonPopUp;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.gestao.FramePesquisaMovimentacaoFinanceiraContabil;
import financeiro.gui.cadastros.gestao.FramePesquisaMovimentoContabilInconsistente;
import financeiro.manager.contabil.MovimentoConferenciaManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.DreConferenciaTransacaoResumo;
import financeiro.persistencia.tables.dre.MovimentoConferencia;
import financeiro.persistencia.tables.dre.MovimentoConferenciaResumo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.YearField;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.MesTextField;
import jdaap.gui.messages.MessagesDialog;

/**
 * Access to the frame is governed by this form permission key.
 */
@Permissao(type="FORM", value="gestao.conferencia.movimento")
public class FrameConferenciaMovimentoContabil extends JAbstractFrameCadastro {
		
	/**
	 * Filter fields are read by every processing, listing and search action, so those actions
	 * reflect whatever the user has typed at the moment of the click.
	 */
	protected YearField tfAno;
	protected MesTextField tfMes;
	protected Combo tfOperacao;
	protected Check tfSomenteInconsistencia;
	
	/**
	 * The tables are built in the initPanel methods and cleared and refilled by listarMovimentos.
	 */
	private TableBase tbPagamento;
	private TableBase tbFaturamento;
	private TableBase tbResumo;
	private TableBase tbConferenciaTransacao;
	
	private Panel panelFaturamento;
	private Panel panelPagamento;
	private Panel panelFilter;
	private Panel panelResumo;
	private Panel panelConferenciaDRE;
		
	public FrameConferenciaMovimentoContabil(Window w, boolean editaveis) {
		super(w, editaveis);
	}
	
	public void initComponents(){
		
		// All panels, and with them all four tables, must be built before any listing runs,
		// because listarMovimentos clears each table without a null check.
		initTelaInfo("Conferência movimentos", "Conferência movimentos", "movimento_conferencia_48.png");
		
		initPanelFilter();
		initPanelPagamentos();
		initPanelFaturamento();
		initPanelResumo();
		initPanelConferenciaDRE();
		
		Panel geral = new Panel();
		
		Tabbed tabs = new Tabbed();
		
		// The Resumo tab comes first, so the yearly summary is what the user sees after each load.
		tabs.addTab("Resumo", panelResumo);
		tabs.addTab("Faturamento", panelFaturamento);
		tabs.addTab("Pagamento", panelPagamento);
				
		// The filter row stretches only horizontally, and the tabs take all remaining space.
		geral.add(panelFilter, grid().pos(0, 0).fill().expandHorizontal());		
		geral.add(tabs, grid().pos(1, 0).fill().expandAll());
		
		// The whole content goes into the centre of a BorderLayout so it resizes with the window;
		// the insert, edit, cancel, save and delete buttons below are each both hidden and
		// disabled, leaving processing and listing as the only actions.
		panelCenter.setLayout(new BorderLayout());
		panelCenter.add(geral,BorderLayout.CENTER);
		
		/*removendo o panel action*/
		btInsert.setVisible(false);
		btInsert.setEnabled(false);
		
		btEditar.setVisible(false);
		btEditar.setEnabled(false);
		
		btCancel.setVisible(false);
		btCancel.setEnabled(false);
		
		btSalvar.setVisible(false);
		btSalvar.setEnabled(false);
		
		btApagar.setVisible(false);
		btApagar.setEnabled(false);					
	}
	
	private void initPanelFilter(){
		panelFilter = Panel.withBorderedTitle("Filtro");
		
		// Grid row index: the filter uses row 0 for the period and buttons, and row 1 for the
		// operation and checkbox.
		int line = 0;
		tfAno = new YearField(true);
		tfMes = new MesTextField();
		
		tfSomenteInconsistencia = new Check("Somente inconsistências.");
		// The "Todas" entry carries the empty value, which listarMovimentos treats as no operation
		// filter; the other two values end up in the pc.op condition.
		tfOperacao = new Combo(",Todas;+,Receitas;-,Despesas;");
		
		Botao btProcessar = new Botao(this,"Processar");
		btProcessar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processarMovimento();					
			}
		});
		
		// Dropdown button with no label placed beside Processar; its single item reprocesses every
		// month of the chosen year.
		ButtonPopUp btOpcoes = new ButtonPopUp(this,"");
		btOpcoes.addMenuItem("Processar ano inteiro", null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				processarMovimentoAno();
			}
		});
		btOpcoes.setPreferredSize(30, 23);
		
		Botao btCarregar = new Botao(this,"Carregar...");
		btCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				listarMovimentos();				
			}
		});
		
		tfAno.setPreferredSize(100, 23);
		tfMes.setPreferredSize(180, 23);
		
		panelFilter.add(tfAno,grid().pos(line, 0).west());
		panelFilter.add(tfMes,grid().pos(line, 1).west());
		panelFilter.add(btProcessar,grid().pos(line, 2).west());
		panelFilter.add(btOpcoes,grid().pos(line, 3).west().expandVertical());
		panelFilter.add(btCarregar,grid().pos(line, 4).west());
		// An empty panel in column 5 absorbs extra width, which keeps the controls packed to the
		// left.
		panelFilter.add(new Panel(), grid().pos(line, 5).fill().expandHorizontal());
		
		line++;
		
		panelFilter.add(Label.with("Op:"),label().pos(line, 0));
		panelFilter.add(tfOperacao,grid().pos(line, 1).west());
		// The checkbox spans three grid columns, starting under Processar.
		panelFilter.add(tfSomenteInconsistencia,grid().pos(line, 2).west().width(3));								
	}
	
	private void processarMovimentoAno(){
		// Only the year is needed here, since every month is processed regardless of the month
		// field.
		if (tfAno.getValue() == null){
			MessagesDialog.informMessage(this, "Selecione o ano para processar");
			return;
		}
		
		// Nothing runs unless the user answers yes.
		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação","Deseja reprocessar para todos os meses do ano informado ?")) return;
		
		ArrayList<Integer> meses = new ArrayList<>();
		// Months 1 through 12 become the Loader's items, and each one is handed to
		// executaAtividade as obj.
		for (int i = 1; i <= 12; i++){
			meses.add(i);
		}		
		
		Loader loader = new Loader(this,meses) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// An exception is caught and shown here for that month alone, so it is not
					// rethrown to the Loader.
					with(MovimentoConferenciaManager.class).processarPeriodo(tfAno.getValue(), (Integer)obj, Session.getUsuario());
					
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameConferenciaMovimentoContabil.this.window, e);
				}				
			}
			@Override
			public String getStringItem(Object obj, int index) {
				// The month is passed to DateUtil.descMes minus one, so item 3 reaches it as 2.
				return "Processando " + DateUtil.descMes((Integer)obj-1);
			}
			@Override
			public void finish() {
				// Reloads the tables once the Loader has finished, so the freshly processed
				// figures are shown.
				listarMovimentos();				
			}					
		};
		// Cancelling is disabled, so a run cannot be stopped partway through the months.
		loader.permiteCancelar(false);
		loader.execute();		
	}
	
	private void processarMovimento(){
		// Processes the month chosen in the filter fields.
		processarMovimento(tfAno.getValue(),tfMes.getValue());
	}
			
	/**
	 * The parameters are final because the anonymous Loader below captures them; the row popup
	 * calls this with the year and month of the selected row instead of the filter fields.
	 */
	private void processarMovimento(final Integer ano, final Integer mes){		

		if (ano == null){
			MessagesDialog.informMessage(this, "Selecione o ano para processar");
			return;
		}
		if (mes == null){
			MessagesDialog.informMessage(this, "Selecione o mês para processar");
			return;
		}
		
		// Every run, including one started from the row popup, asks for confirmation first.
		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação","Deseja processar o período selecionado?")) return;
		
		ArrayList<Integer> meses = new ArrayList<>();		
		// A single-item list reuses the same Loader flow as the whole-year run.
		meses.add(mes);		
		
		Loader loader = new Loader(this,meses) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(MovimentoConferenciaManager.class).processarPeriodo(ano, (Integer)obj, Session.getUsuario());
				}catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameConferenciaMovimentoContabil.this.window, e);
				}				
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Processando " + DateUtil.descMes((Integer)obj-1);
			}
			@Override
			public void finish() {
				listarMovimentos();				
			}					
		};
		loader.permiteCancelar(false);
		loader.execute();		
	}
	
	private void listarMovimentos() {
		// Tables are cleared before validation, so a missing year or month leaves them empty
		// rather than showing stale data.
		tbFaturamento.clear();
		tbPagamento.clear();
		tbResumo.clear();
		tbConferenciaTransacao.clear();
		
		if (tfAno.getValue() == null) {
			MessagesDialog.informMessage(this, "Selecione o ano para processar");
			return;
		}

		if (tfMes.getValue() == null) {
			MessagesDialog.informMessage(this, "Selecione o mês para processar");
			return;
		}

		try {
			
			// A condition that is always true lets each optional filter be appended with a leading
			// " and ".
			String where = " 1=1 ";
			
			//faturamento
			MovimentoConferencia mc = new MovimentoConferencia();
			mc.setAnoMovimento(tfAno.getValue());
			mc.setMesMovimento(tfMes.getValue());
			mc.setTipo(MovimentoConferencia.FATURAMENTO);

			// With the checkbox ticked, only rows whose inconsistente flag is 1 are kept.
			if (tfSomenteInconsistencia.isSelected()){
				where = where + " and mc.inconsistente = 1 ";
			}
			
			// The selected operation value is placed in the condition on pc.op; "Todas" yields the
			// empty string and adds nothing.
			if (!"".equals(tfOperacao.getValue())){
				where = where + " and pc.op = '" + tfOperacao.getValue() + "' ";
			}
			
			// The query takes the example object, the user, the extra where clause and an ordering
			// by year, then month.
			ArrayList<MovimentoConferencia> faturamento = with().findByOthersFields(mc, Session.getUsuario(), where, "mc.ano_movimento asc, mc.mes_movimento asc", null);							
			
			//pagamento
			mc.setTipo(MovimentoConferencia.PAGAMENTO);
			// The month is cleared on the example object before the pagamento query, while the
			// year set above stays.
			mc.setMesMovimento(null);
			ArrayList<MovimentoConferencia> pagamentos = with().findByOthersFields(mc, Session.getUsuario(), where, "mc.ano_movimento asc, mc.mes_movimento asc", null);
			
			tbFaturamento.setDados(faturamento);
			tbPagamento.setDados(pagamentos);
			
			// The summary is requested by year alone, so it does not change with the month field.
			ArrayList<MovimentoConferenciaResumo> resumo = with(MovimentoConferenciaManager.class).findResumo(tfAno.getValue(), Session.getUsuario());
			tbResumo.setDados(resumo);
			
			Map<String, Object> parametros = new HashMap<>();
			
			parametros.put("ano", tfAno.getValue());
			parametros.put("mes", tfMes.getValue());
			
			if (!Validate.isNullOrEmpty(tfOperacao.getValue())){
				parametros.put("operacao", tfOperacao.getValue());
			}
			
			ArrayList<DreConferenciaTransacaoResumo> dreConferenciaTransacao = new ArrayList<>();
			
			tbConferenciaTransacao.setDados(dreConferenciaTransacao);
			
		}catch (Exception e) {
			System.out.println("Erro");			
			e.printStackTrace();
			MessagesDialog.showException(this.window, e);
		}
	}
	
	private void initPanelPagamentos(){
		panelPagamento = new Panel();
		
		ArrayList<CellConfig> columns = new ArrayList<>();
		
		// Each CellConfig pairs a header with a MovimentoConferencia property name and a column
		// width.
		columns.add(new CellConfig("Inconsistente", "inconsistente",80));
		columns.add(new CellConfig("Ano", "anoMovimento",50));
		columns.add(new CellConfig("Mês", "mesMovimento",50));	
		columns.add(new CellConfig("Vl Pgtos Receitas Comp Financeira", "pgtosReceitasCompetenciaFinanceira",200));
		columns.add(new CellConfig("Vl Pgtos Receitas Comp Movimento", "pgtosReceitasCompetenciaMovimento",200));
		columns.add(new CellConfig("Vl Pgtos Despesas Comp Financeira", "pgtosDespesasCompetenciaFinanceira",200));
		columns.add(new CellConfig("Vl Pgtos Despesas Comp Movimento", "pgtosDespesasCompetenciaMovimento",200));
		
		columns.add(new CellConfig("Vl Baixas Receitas Comp Financeira", "baixasReceitasCompetenciaFinanceira",200));
		columns.add(new CellConfig("Vl Baixas Receitas Comp Movimento", "baixasReceitasCompetenciaMovimento",200));
		columns.add(new CellConfig("Vl Baixas Despesas Comp Financeira", "baixasDespesasCompetenciaFinanceira",200));
		columns.add(new CellConfig("Vl Baixas Despesas Comp Movimento", "baixasDespesasCompetenciaMovimento",200));
						
		// Header texts double as column keys in getColumn, addTotalColumn and addCellRenderer
		// below, so a renamed header must be renamed in those calls too.
		tbPagamento = new TableBase(columns,true);
		tbPagamento.setAutoresizeOff();		
		
		tbPagamento.getColumn("Inconsistente").setCellRenderer(new BooleanCellRenderer());
		
		// Every value column gets a footer that sums its property over the loaded rows.
		tbPagamento.addTotalColumn("Vl Pgtos Receitas Comp Financeira", new TotalColumnSoma("pgtosReceitasCompetenciaFinanceira"));
		tbPagamento.addTotalColumn("Vl Pgtos Receitas Comp Movimento", new TotalColumnSoma("pgtosReceitasCompetenciaMovimento"));
		tbPagamento.addTotalColumn("Vl Pgtos Despesas Comp Financeira", new TotalColumnSoma("pgtosDespesasCompetenciaFinanceira"));
		tbPagamento.addTotalColumn("Vl Pgtos Despesas Comp Movimento", new TotalColumnSoma("pgtosDespesasCompetenciaMovimento"));
		
		tbPagamento.addTotalColumn("Vl Baixas Receitas Comp Financeira", new TotalColumnSoma("baixasReceitasCompetenciaFinanceira"));
		tbPagamento.addTotalColumn("Vl Baixas Receitas Comp Movimento", new TotalColumnSoma("baixasReceitasCompetenciaMovimento"));
		tbPagamento.addTotalColumn("Vl Baixas Despesas Comp Financeira", new TotalColumnSoma("baixasDespesasCompetenciaFinanceira"));
		tbPagamento.addTotalColumn("Vl Baixas Despesas Comp Movimento", new TotalColumnSoma("baixasDespesasCompetenciaMovimento"));
		
		// Only the "Comp Financeira" columns are coloured by the row's inconsistency flag; the
		// "Comp Movimento" columns keep the default look.
		tbPagamento.addCellRenderer("Vl Pgtos Receitas Comp Financeira", getColumnRendererInconsistencia(tbPagamento));
		tbPagamento.addCellRenderer("Vl Pgtos Despesas Comp Financeira", getColumnRendererInconsistencia(tbPagamento));
		
		tbPagamento.addCellRenderer("Vl Baixas Receitas Comp Financeira", getColumnRendererInconsistencia(tbPagamento));
		tbPagamento.addCellRenderer("Vl Baixas Despesas Comp Financeira", getColumnRendererInconsistencia(tbPagamento));
		
		Scroll scroll = new Scroll(tbPagamento);
		scroll.setPreferredSize(1024, 400);
		
		// The popup listener is registered before the menu item is added to the table's popup
		// menu.
		tbPagamento.addPopupMenuListener(); 
		
		JMenuItem miReprocessarPeriodo = new JMenuItem("Reprocessar este período");
		miReprocessarPeriodo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				MovimentoConferencia mov = (MovimentoConferencia)tbPagamento.getOnlySelectedItem();
				// The action does nothing without a single selected row carrying both year and
				// month; otherwise it reprocesses that row's period, which asks for confirmation
				// and reloads the tables.
				if (mov == null || mov.getAnoMovimento() == null || mov.getMesMovimento() == null)return;
				processarMovimento(mov.getAnoMovimento(),mov.getMesMovimento());				
			}
		});
		tbPagamento.getPopupMenu().add(miReprocessarPeriodo);
		
		/*exibe movimentacoes financeiras*/
		Botao btMovFinanceira = new Botao(this, "Movimentação Financeira",null,'M',"pesquisa.movimentacao.financeira");
		btMovFinanceira.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// PAGAMENTO makes movimentacaoFinanceira read the selected row from this table and
				// filter by liquidation dates.
				movimentacaoFinanceira(MovimentoConferencia.PAGAMENTO);				
			}
		});
		
		Botao btMovInconsistentes = new Botao(this, "Movimentação Inconsistente",null,'M',"pesquisa.movimentacao.financeira");
		btMovInconsistentes.addActionListener(e -> movimentosInconsistentesNoPeriodo(MovimentoConferencia.FATURAMENTO));
		
		Panel panelActions = new Panel();
		
		panelActions.add(btMovFinanceira, grid().pos(1, 0).west());
		panelActions.add(btMovInconsistentes, grid().pos(1, 1).west());
		panelActions.add(new Panel(), grid().pos(1, 2).west().expandAll());
		
		// The table fills the panel, with the action buttons in the row below it.
		panelPagamento.add(scroll,grid().pos(0, 0).fill().expandAll());
		panelPagamento.add(panelActions,grid().pos(1, 0).west());
	}
	
	/**
	 * Builds a renderer bound to one table. It looks up the row object through tabela.getRowValue:
	 * an inconsistente value equal to 1 gives a light red background, any other value a light
	 * green one, and a row with no object stays white.
	 */
	private ColumnRenderer getColumnRendererInconsistencia(final TableBase tabela){
		return new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The base renderer sets up text and defaults first, and only the background is
				// overridden afterwards.
				Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);				
				
				MovimentoConferencia obj = (MovimentoConferencia)tabela.getRowValue(row);
				
				if (obj != null){
					if (Validate.eq(obj.getInconsistente(), 1)){
						comp.setBackground(GuiUtil.getVermelhoClaro());
					} else {
						comp.setBackground(GuiUtil.getVerdeClaro());
					}
				} else {
					comp.setBackground(Color.white);
				}
				return comp;
			}
		};
	}
	
	/**
	 * Opens the financial movement search for the period of the selected row in the table chosen
	 * by tipo. Both filter fields must still be filled, even though the dates come from the row.
	 */
	private void movimentacaoFinanceira(String tipo){
		if (tfAno.getValue() == null){
			MessagesDialog.informMessage(this, "Selecione um ano");
			return;
		}
		
		if (tfMes.getValue() == null){
			MessagesDialog.informMessage(this, "Selecione um mês");
			return;
		}
	
		// FATURAMENTO reads the selection from tbFaturamento, and any other type reads it from
		// tbPagamento.
		MovimentoConferencia mov = (MovimentoConferencia.FATURAMENTO.equals(tipo)) ? (MovimentoConferencia)tbFaturamento.getOnlySelectedItem() : (MovimentoConferencia)tbPagamento.getOnlySelectedItem();
		
		if (mov == null){
			MessagesDialog.informMessage(this, "Selecione um registro");
			return;
		}
		
		// Both dates start at day 1 of the row's month; only the end is then moved, so a row for
		// month 2 yields a range from the first to the last day of February.
		Date dataCompetenciaInicio = DateUtil.getSqlDate(1, mov.getMesMovimento(), mov.getAnoMovimento());
		Date dataCompetenciaFim = DateUtil.getSqlDate(1, mov.getMesMovimento(), mov.getAnoMovimento());
		dataCompetenciaFim = DateUtil.onLastDayOfMonth(dataCompetenciaFim);
		
		FramePesquisaMovimentacaoFinanceiraContabil frame = getInstanceFrameMovimentacao();
		
		// For faturamento, the competence regime is selected by a simulated click and the range
		// fills the competence dates; otherwise the payment regime is selected and the range fills
		// the liquidation dates.
		if (MovimentoConferencia.FATURAMENTO.equals(tipo)){
			frame.getTfRegimeComp().doClick();
			frame.getTfDataCompetenciaInicio().setValue(dataCompetenciaInicio);
			frame.getTfDataCompetenciaFim().setValue(dataCompetenciaFim);
		} else {
			frame.getTfRegimePagto().doClick();
			frame.getTfDataLiquidacaoInicio().setValue(dataCompetenciaInicio);
			frame.getTfDataLiquidacaoFim().setValue(dataCompetenciaFim);
		}		
		// The search is further narrowed to active transactions, an empty movement field and
		// inconsistencies only.
		frame.getTfStatus().setValue(Transacao.ATIVO);
		frame.getTfOrg().refresh();
		frame.getTfMovimento().setValue("");
		frame.getTfSomenteInconsistencias().setSelected(true);		
		
		// The plan account filter is set only when the row carries a plan account id.
		if (mov != null && mov.getIdPlanoConta() != null){
			frame.getTfPlanoConta().setValue(mov.getIdPlanoConta());		
		}
		
		new FrameConfig(this, frame);		
	}
	
	/**
	 * Retorna instancia do frame de pesquisa de movimentacao
	 * @return frame
	 */
	protected FramePesquisaMovimentacaoFinanceiraContabil getInstanceFrameMovimentacao() {
		// A new search frame is built on every call, so each click starts from fresh filters; a
		// subclass may override this to supply another frame.
		return new FramePesquisaMovimentacaoFinanceiraContabil(this, false);
	}
	
	private void initPanelFaturamento(){
		panelFaturamento = new Panel();
		
		ArrayList<CellConfig> columns = new ArrayList<>();
		
		columns.add(new CellConfig("Inconsistente", "inconsistente",80));
		columns.add(new CellConfig("Ano", "anoMovimento",50));
		columns.add(new CellConfig("Mês", "mesMovimento",50));		
		// Property names with a leading underscore are used as they stand.
		columns.add(new CellConfig("Código", "_planoContaCodigo",100));
		columns.add(new CellConfig("Tipo Conta", "_planoContaTipoConta",80));		
		columns.add(new CellConfig("Descrição", "_planoContaDescricao",200));
		columns.add(new CellConfig("OP", "_planoContaOperacao",50));
		columns.add(new CellConfig("Vl Receitas Comp Financeira", "valorReceitasCompetenciaFinanceira",170));
		columns.add(new CellConfig("Vl Receitas Comp Movimento", "valorReceitasCompetenciaMovimento",170));
		columns.add(new CellConfig("Vl Despesas Comp Financeira", "valorDespesasCompetenciaFinanceira",170));
		columns.add(new CellConfig("Vl Despesas Comp Movimento", "valorDespesasCompetenciaMovimento",170));
		columns.add(new CellConfig("ID Plano", "idPlanoConta",100));
		columns.add(new CellConfig("ID Grupo", "_idGrupoContas",70));
		columns.add(new CellConfig("Grupo Contas", "_grupoContas",150));
		
		// As in the pagamento table, the header texts are the keys used by the calls below.
		tbFaturamento = new TableBase(columns,true);
		tbFaturamento.setAutoresizeOff();
		tbFaturamento.getColumn("Inconsistente").setCellRenderer(new BooleanCellRenderer());
		
		tbFaturamento.addTotalColumn("Vl Receitas Comp Financeira", new TotalColumnSoma("valorReceitasCompetenciaFinanceira"));
		tbFaturamento.addTotalColumn("Vl Receitas Comp Movimento", new TotalColumnSoma("valorReceitasCompetenciaMovimento"));
		tbFaturamento.addTotalColumn("Vl Despesas Comp Financeira", new TotalColumnSoma("valorDespesasCompetenciaFinanceira"));
		tbFaturamento.addTotalColumn("Vl Despesas Comp Movimento", new TotalColumnSoma("valorDespesasCompetenciaMovimento"));
		
		// Only the "Comp Financeira" columns get the inconsistency colouring.
		tbFaturamento.addCellRenderer("Vl Receitas Comp Financeira",getColumnRendererInconsistencia(tbFaturamento));
		tbFaturamento.addCellRenderer("Vl Despesas Comp Financeira",getColumnRendererInconsistencia(tbFaturamento));
		
		// The account type column is centred and coloured by its own value: "S" gives light red,
		// any other non-null value light green, and null white.
		tbFaturamento.getColumn("Tipo Conta").setCellRenderer(new ColumnRenderer(){
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);				
				
				if (value != null){
					if ("S".equals(value.toString())){
						comp.setBackground(GuiUtil.getVermelhoClaro());
					} else {
						comp.setBackground(GuiUtil.getVerdeClaro());
					}
				} else {
					comp.setBackground(Color.white);
				}
				
				setHorizontalAlignment(SwingConstants.CENTER);
				
				return comp;
			}
		});
		
		Scroll scroll = new Scroll(tbFaturamento);
		scroll.setPreferredSize(1024, 400);
		
		/*exibe movimentacoes financeiras*/
		Botao btMovFinanceira = new Botao(this, "Movimentação Financeira",null,'M',"pesquisa.movimentacao.financeira");
		btMovFinanceira.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// FATURAMENTO makes movimentacaoFinanceira read the selected row from this table
				// and filter by competence dates.
				movimentacaoFinanceira(MovimentoConferencia.FATURAMENTO);
			}
		});		
		
		Botao btMovInconsistentes = new Botao(this, "Movimentação Inconsistente",null,'M',"pesquisa.movimentacao.financeira");
		btMovInconsistentes.addActionListener(e -> movimentosInconsistentesNoPeriodo(MovimentoConferencia.FATURAMENTO));
		
		Panel panelActions = new Panel();
		
		panelActions.add(btMovFinanceira, grid().pos(1, 0).west());
		panelActions.add(btMovInconsistentes, grid().pos(1, 1).west());
		panelActions.add(new Panel(), grid().pos(1, 2).west().expandAll());
		
		panelFaturamento.add(scroll,grid().pos(0, 0).fill().expandAll());
		// The table fills the panel, and the action buttons sit in the row below.
		panelFaturamento.add(panelActions,grid().pos(1, 0).fill().west());
	}
	
	private void initPanelResumo(){
		panelResumo = new Panel();
		
		ArrayList<CellConfig> columns = new ArrayList<>();
		columns.add(new CellConfig("Ano", "anoMovimento",50));
		columns.add(new CellConfig("Mês", "mesMovimento",50));
		// Each summary row holds one inconsistency flag per type, shown in its own column.
		columns.add(new CellConfig("Faturamento", "faturamentoInconsistente",110));
		columns.add(new CellConfig("Pagamentos", "pagamentoInconsistente",110));
		
		tbResumo = new TableBase(columns,true);
		tbResumo.setAutoresizeOff();
		
		// Each column gets a renderer keyed by type, so it reads the matching flag of the row.
		tbResumo.addCellRenderer("Faturamento",getColumnRendererInconsistenciaResumo(MovimentoConferencia.FATURAMENTO));
		tbResumo.addCellRenderer("Pagamentos",getColumnRendererInconsistenciaResumo(MovimentoConferencia.PAGAMENTO));
		
		Scroll scroll = new Scroll(tbResumo);
		scroll.setPreferredSize(1024, 400);
		
		panelResumo.add(scroll,grid().pos(0, 0).fill().expandAll());		
	}
	
	/**
	 * The renderer replaces the cell text after the base renderer has set it: a flag equal to 1
	 * shows "INC" on light red, and any other value shows "OK" on light green. For example, a row
	 * with faturamentoInconsistente 1 and pagamentoInconsistente 0 reads "INC" in Faturamento and
	 * "OK" in Pagamentos. A row with no object keeps the base text on white.
	 */
	private ColumnRenderer getColumnRendererInconsistenciaResumo(final String tipo){
		return new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);				
				
				// The row object is always read from tbResumo, whatever JTable the call passes in.
				MovimentoConferenciaResumo obj = (MovimentoConferenciaResumo)tbResumo.getRowValue(row);
				setHorizontalAlignment(SwingConstants.CENTER);
				if (obj != null){
					if (MovimentoConferencia.FATURAMENTO.equals(tipo)){
						if (Validate.eq(obj.getFaturamentoInconsistente(), 1)){
							comp.setBackground(GuiUtil.getVermelhoClaro());
							setText("INC");
						} else {
							comp.setBackground(GuiUtil.getVerdeClaro());
							setText("OK");
						}
					} else {
						if (Validate.eq(obj.getPagamentoInconsistente(), 1)){
							comp.setBackground(GuiUtil.getVermelhoClaro());
							setText("INC");
						} else {
							comp.setBackground(GuiUtil.getVerdeClaro());
							setText("OK");
						}
					}				
				} else {
					comp.setBackground(Color.white);
				}
				return comp;
			}
		};
	}
	
	/**
	 * Builds tbConferenciaTransacao. It has to exist before any listing, because listarMovimentos
	 * clears it and sets its data.
	 */
	private void initPanelConferenciaDRE() {
		panelConferenciaDRE = new Panel();

		ArrayList<CellConfig> columns = new ArrayList<>();
		// The columns map transaction summary properties grouped by maturity, competence, receipt
		// and write-off values.
		columns.add(new CellConfig("Tipo Movimento", "operacao", 50));

		columns.add(new CellConfig("Venc. Valor Bruto", "vencimentoValorBruto", 110));
		columns.add(new CellConfig("Venc. Valor Líquido", "vencimentoValorLiquido", 110));
		columns.add(new CellConfig("Venc. Convênios", "vencimentoValorConvenio", 110));
		
		columns.add(new CellConfig("Compet. Valor Bruto", "competenciaValorBruto", 110));
		columns.add(new CellConfig("Compet. Valor Líquido", "competenciaValorLiquido", 110));
		columns.add(new CellConfig("Compet. Convênios", "competenciaValorConvenio", 110));
		
		columns.add(new CellConfig("Receb. Valor", "recebimentoValor", 110));
		columns.add(new CellConfig("Receb. Descontos", "recebimentoDescontos", 110));
		columns.add(new CellConfig("Receb. Encargos", "recebimentoEncargos", 110));
		
		columns.add(new CellConfig("Baixa Valor", "baixaValor", 110));
		columns.add(new CellConfig("Baixa Descontos", "baixaDescontos", 110));
		columns.add(new CellConfig("Baixa. Encargos", "baixaEncargos", 110));
		

		tbConferenciaTransacao = new TableBase(columns, true);
		tbConferenciaTransacao.setAutoresizeOff();
		
		Scroll scroll = new Scroll(tbConferenciaTransacao);
		scroll.setPreferredSize(1024, 400);
	}
	
	/**
	 * Opens the inconsistent movement search for the month in the filter fields, not for a
	 * selected row.
	 */
	private void movimentosInconsistentesNoPeriodo(String tipoMovimento) {
		if (tfAno.getValue() == null) {
			MessagesDialog.informMessage(this, "Selecione um ano");
			return;
		}

		if (tfMes.getValue() == null) {
			MessagesDialog.informMessage(this, "Selecione um mês");
			return;
		}

		FramePesquisaMovimentoContabilInconsistente frame = new FramePesquisaMovimentoContabilInconsistente(this, true);

		// As in movimentacaoFinanceira, both dates start at day 1, and only the end is moved to
		// the month's last day.
		Date dataCompetenciaInicio = DateUtil.getSqlDate(1, tfMes.getValue(), tfAno.getValue());
		Date dataCompetenciaFim = DateUtil.getSqlDate(1, tfMes.getValue(), tfAno.getValue());
		dataCompetenciaFim = DateUtil.onLastDayOfMonth(dataCompetenciaFim);

		frame.getDataMovimentoInicio().setValue(dataCompetenciaInicio);
		frame.getDataMovimentoFim().setValue(dataCompetenciaFim);
		
		// The checkbox is only ever switched on here; when the filter is unticked, the search
		// frame keeps its own default.
		if (tfSomenteInconsistencia.isSelected()){
			frame.getCheckSomenteInconsistencias().setSelected(true);
		}

		new FrameConfig(this, frame);
	}
	
	/**
	 * With the record-editing buttons hidden, these hooks inherited from the cadastro base frame
	 * do nothing, and populaObjeto returns null.
	 */
	@Override
	public void refreshCampos() {
		
	}

	@Override
	public Object populaObjeto(Object obj) {
		return null;
	}

	@Override
	public void resultConsulta(Object obj) {
		
	}	
}
