/*
 * Swing form that loads, consolidates and reverses the financial consolidation of one period, with
 * the chosen period held by a PanelConsolidacaoFinanceira. initComponents builds the period panel,
 * seven tabbed tables and the action buttons. carregar fills the tables from seven
 * ConsolidacaoFinanceiraManager queries. Each action checks the period and the selection, asks for
 * confirmation, runs a manager call inside a Loader, then reloads all or part of the tables. The
 * only shared state is the consolidation inside tfConsolidacao, read afresh through
 * getConsolidacao on every call. Because every action uses the tables, initComponents must run
 * before any of them.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.gui.components.table.RendererConsolidado;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.AcordoFinanceiro;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaConta;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceiraLog;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.consolidacao.financeira")
public class FrameCadastroConsolidacaoFinanceiraBackup extends FrameCadastroModelo2 {

	/**
	 * Each tab has its own Panel, TableBase and Scroll. All are created in initComponents, so
	 * every action method and carregar expects initComponents to have run already.
	 */
	protected Panel panel;
	protected Panel panelDadosConc;
	protected PanelConsolidacaoFinanceira tfConsolidacao;
	protected Tabbed tab;
	protected Panel panelTransacoes;
	protected TableBase tableTransacoes;
	protected Scroll scrollTransacoes;
	protected Panel panelRecebimentos;
	protected TableBase tableRecebimentos;
	protected Scroll scrollRecebimentos;
	protected Panel panelCancelamentos;
	protected TableBase tableCancelamentos;
	protected Scroll scrollCancelamentos;
	protected Panel panelAcordos;
	protected TableBase tableAcordos;
	protected Scroll scrollAcordos;
	protected Panel panelFechamentosCaixa;
	protected TableBase tableFechamentosCaixa;
	protected Scroll scrollFechamentosCaixa;
	protected Panel panelAgenciaConta;
	protected TableBase tableAgenciaConta;
	protected Scroll scrollAgenciaConta;
	protected Panel panelLog;
	protected TableBase tableLog;
	protected Scroll scrollLog;
	/**
	 * btCancelarAcordo and btCancelarCaixa sit inside their own tabs. The other three buttons are
	 * added to panelSouth at the end of initComponents.
	 */
	protected Botao btConsolidarDados;
	protected Botao btCancelarConsolidacao;
	protected Botao btCancelarAcordo;
	protected Botao btAbrirConsolidacao;
	protected Botao btCancelarCaixa;
	
	public FrameCadastroConsolidacaoFinanceiraBackup(Window window, boolean modal) {
		super(window, modal);
	}
	
	/**
	 * Realiza a validação das configuracoes para consolidar os dados automaticamente.
	 * 
	 * Exibe um aviso para o usuário se não conseguir executar.
	 */
	public static boolean validaConfiguracoesConsolidacao(final Window window) {
		// Returns true only when the manager call returns normally for the session user and the
		// organization's client id. Any exception is printed, shown over the given window and
		// turned into false, so callers get a yes or no instead of an exception.
		try {
			with(ConsolidacaoFinanceiraManager.class).validaConfiguracoesFinanceiras(Session.getUsuario(), Session.getOrganizacao().getIdCliente());
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
			return false;
		}
	}
	
	public void initComponents() {
		// Layout
		initTelaInfo("Conciliação Financeira", "Consolidação de Dados Financeiros...", "consolidacao_financeira_40.png");
		
		// panel holds the period panel on row 0 and the tab set on row 1, and is itself placed in
		// panelCenter at the end of this method.
		panel = new Panel();
		// Objetos para consolidar
		tfConsolidacao = new PanelConsolidacaoFinanceira(this) {
			
			@Override
			public void carregar() {
				// Routes the period panel's own load trigger to this frame's carregar, so loading
				// from the panel refills every tab for the consolidation the panel holds.
				FrameCadastroConsolidacaoFinanceiraBackup.this.carregar();
			}
		};
		
		tfConsolidacao.showCarregar();
		// Presets the period panel to the current month. initComponents itself never calls
		// carregar, so the tables start empty.
		tfConsolidacao.initMesAtual();
	
		// Botoes
		btConsolidarDados = new Botao(this, "Consolidar Dados");
		btCancelarConsolidacao = new Botao(this, "Cancelar Consolidação da Transação");
		btAbrirConsolidacao = new Botao(this, "Abrir Consolidação", "", 'A', "consolidacao.financeira.abrir.consolidacao");
		
		btConsolidarDados.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				consolidarDados();
			}
		});
		btCancelarConsolidacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelarConsolidacao();
			}
		});
		btAbrirConsolidacao.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				abrirConsolidacao();
			}
		});
		
		// Empties panelSouth so that only the three buttons added at the end of this method appear
		// there.
		panelSouth.removeAll();
		
		//		Período de Conciliação
		panelDadosConc = new Panel();
		panelDadosConc.setLineBorderTitle("Dados da Consolidação");
		panelDadosConc.add(tfConsolidacao, label().line(1).col(1).expandHorizontal().west());
		
//		Tabs de Consolidação
		panel.add(panelDadosConc, grid().line(0).fill());
		tab = new Tabbed();
		// The tab set takes row 1 and expands in both directions, while the period panel on row 0
		// only fills. Extra space therefore goes to the tables.
		panel.add(tab, grid().line(1).expandAll());
		
		// Tab Transações a Consolidar
		{
			panelTransacoes = new Panel();
			panelTransacoes.setLineBorderTitle("Transações");
			// The first CellConfig argument is the header text that getColumn looks up below, so
			// renaming a header such as Consolidado breaks that renderer lookup.
			ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
			columns.add(new CellConfig("Nr", "$nr", 40));
			columns.add(new CellConfig("OP", "operacao", 30));
			columns.add(new CellConfig("Nome", "_pagador", 200));
			columns.add(new CellConfig("Data Vencimento", "dataVencimento", 110));
			columns.add(new CellConfig("Original", "valorOriginal", 70));
			columns.add(new CellConfig("Valor", "valor", 70));
			columns.add(new CellConfig("Org", "_descricaoOrg", 100));
			columns.add(new CellConfig("Consolidado", "consolidado", 100));
			columns.add(new CellConfig("Transação", "idTransacao", 80));
			columns.add(new CellConfig("Situação", "situacao", 100));
			
			tableTransacoes = new TableBase(columns, true);
			tableTransacoes.setAutoresizeOff();
			// Every table except the history gives its Consolidado column a RendererConsolidado.
			tableTransacoes.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());
			scrollTransacoes = new Scroll(tableTransacoes);
			scrollTransacoes.setPreferredSize(960, 350);
			panelTransacoes.add(scrollTransacoes, grid().line(0).col(0).expandAll());
			tab.addTab("Transações", panelTransacoes);
		}
		
		// Tab Recebimentos e Pagamentos
		{
			panelRecebimentos = new Panel();
			panelRecebimentos.setLineBorderTitle("Recebimentos/Pagamentos");
			
			ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
			columns.add(new CellConfig("Nr", "$nr", 40));
			columns.add(new CellConfig("OP", "_operacao", 30));
			columns.add(new CellConfig("Nome", "_pagador", 150));
			columns.add(new CellConfig("Data Pagto", "dataRecebimento", 100));
			columns.add(new CellConfig("Data Liquidação", "dataLiquidacao", 100));
			columns.add(new CellConfig("Valor", "_valor", 70));
			columns.add(new CellConfig("Valor Pago", "valorRecebido", 70));
			columns.add(new CellConfig("Encargos", "valorEncargos", 70));
			columns.add(new CellConfig("Descontos", "valorDescontos", 70));
			columns.add(new CellConfig("Org", "_organizacao", 100));
			columns.add(new CellConfig("Consolidado", "consolidado", 100));
			columns.add(new CellConfig("ID Transação", "idTransacao", 100));
			columns.add(new CellConfig("ID Pagto", "idTransacaoRecebimento", 100));
			
			tableRecebimentos = new TableBase(columns, true);
			tableRecebimentos.setAutoresizeOff();
			tableRecebimentos.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());
			scrollRecebimentos = new Scroll(tableRecebimentos);
			scrollRecebimentos.setPreferredSize(800, 350);
			panelRecebimentos.add(scrollRecebimentos, grid().line(0).col(0).expandAll());
			tab.addTab("Recebimentos/Pagamentos", panelRecebimentos);
		}
		
		// Tab Acordos Financeiros
		{
			panelAcordos = new Panel();
			
			ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
			columns.add(new CellConfig("Nr", "$nr", 10));
			columns.add(new CellConfig("Nome", "_nome", 150));
			columns.add(new CellConfig("Data Acordo", "dataAcordo", 100));
			columns.add(new CellConfig("Valor Acordo", "valorFinalAcordo", 100));
			columns.add(new CellConfig("Org", "_organizacao", 100));
			columns.add(new CellConfig("Consolidado", "consolidado", 100));
			columns.add(new CellConfig("ID Acordo", "idAcordoFinanceiro", 100));
			
			
			tableAcordos = new TableBase(columns, true);
			tableAcordos.setAutoresizeOff();
			tableAcordos.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());
			
			// This cancel button sits under the acordos table, and its handler acts only on the
			// rows selected in tableAcordos.
			btCancelarAcordo = new Botao(this, "Cancelar Consolidação Acordo");
			btCancelarAcordo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelarAcordoFinanceiro();
				}
			});
			
			scrollAcordos = new Scroll(tableAcordos);
			scrollAcordos.setPreferredSize(800, 350);
			panelAcordos.add(scrollAcordos, grid().line(0).col(0).expandAll());
			panelAcordos.add(btCancelarAcordo, grid().line(1).col(0).west());
			tab.addTab("Acordos Financeiros", panelAcordos);
		}
		
		// Tab Cancelamentos
		{
			panelCancelamentos = new Panel();
			
			ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
			columns.add(new CellConfig("Nr", "$nr", 40));
			columns.add(new CellConfig("OP", "operacao", 30));
			columns.add(new CellConfig("Nome", "_pagador", 200));
			columns.add(new CellConfig("Data Vencimento", "dataVencimento", 110));
			columns.add(new CellConfig("Original", "valorOriginal", 70));
			columns.add(new CellConfig("Valor", "valor", 70));
			columns.add(new CellConfig("Org", "_descricaoOrg", 100));
			columns.add(new CellConfig("Consolidado", "consolidado", 100));
			columns.add(new CellConfig("Transação", "idTransacao", 100));
		
			tableCancelamentos = new TableBase(columns, true);
			tableCancelamentos.setAutoresizeOff();
			tableCancelamentos.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());
			scrollCancelamentos = new Scroll(tableCancelamentos);
			scrollCancelamentos.setPreferredSize(800, 350);
			panelCancelamentos.add(scrollCancelamentos, grid().line(0).col(0).expandAll());
			tab.addTab("Cancelamentos", panelCancelamentos);
		}
		
//		 Fechamentos de Caixa
		{
			panelFechamentosCaixa = new Panel();
			
			ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
			columns.add(new CellConfig("Nr", "$nr", 40));
			columns.add(new CellConfig("Caixa/Conta", "_agenciaConta", 200));
			columns.add(new CellConfig("Data Fechamento", "dataFechamento", 110));
			columns.add(new CellConfig("Saldo", "totalSaldoFinal", 70));
			columns.add(new CellConfig("Consolidado", "consolidado", 100));
			columns.add(new CellConfig("ID", "idCaixaConta", 100));
			
			tableFechamentosCaixa = new TableBase(columns, true);
			tableFechamentosCaixa.setAutoresizeOff();
			tableFechamentosCaixa.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());
			
			scrollFechamentosCaixa = new Scroll(tableFechamentosCaixa);
			scrollFechamentosCaixa.setPreferredSize(800, 350);
			// This button acts only on the rows selected in tableFechamentosCaixa. It refreshes
			// just this table afterwards, not the whole form.
			btCancelarCaixa = new Botao(this, "Cancelar Consolidação Caixa");
			btCancelarCaixa.addActionListener(new ActionListener() {			
				public void actionPerformed(ActionEvent e) {
					cancelarCaixa();	
				}
			});
			
			tableFechamentosCaixa.getDados();
			panelFechamentosCaixa.add(scrollFechamentosCaixa, grid().line(0).col(0).expandAll());
			panelFechamentosCaixa.add(btCancelarCaixa, grid().line(1).col(0).west());
			tab.addTab("Fechamentos de Caixa", panelFechamentosCaixa);
		}
		
		//		 Caixas Inativos
		{
			panelAgenciaConta = new Panel();
			
			ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
			columns.add(new CellConfig("Nr", "$nr", 40));
			columns.add(new CellConfig("Caixa/Conta", "nome", 200));
			columns.add(new CellConfig("Status", "status", 110));
			columns.add(new CellConfig("Numero", "numero", 70));
			columns.add(new CellConfig("Consolidado", "consolidado", 100));
			columns.add(new CellConfig("ID", "idAgenciaConta", 100));
				
			tableAgenciaConta = new TableBase(columns, true);
			tableAgenciaConta.setAutoresizeOff();
			tableAgenciaConta.getColumn("Consolidado").setCellRenderer(new RendererConsolidado());
			scrollAgenciaConta = new Scroll(tableAgenciaConta);
			scrollAgenciaConta.setPreferredSize(800, 350);
			panelAgenciaConta.add(scrollAgenciaConta, grid().line(0).col(0).expandAll());
			tab.addTab("Caixas/Contas Inativas", panelAgenciaConta);
		}
		
		// Histórico
		{
			panelLog = new Panel();
			
			ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
			columns.add(new CellConfig("Data/Hora", "dataLog", 150));
			columns.add(new CellConfig("Usuário", "_usuarioLog", 200));
			columns.add(new CellConfig("Situação", "situacao", 150));				
		
			tableLog = new TableBase(columns, true);
			tableLog.setAutoresizeOff();
			scrollLog = new Scroll(tableLog);
			scrollLog.setPreferredSize(800, 350);
			// Date and time in the history rows are shown with this pattern. The log table has no
			// Consolidado column, and clearAll does not empty it.
			tableLog.addCellRenderer("Data/Hora", new ColumnRenderer("dd/MM/yyyy HH:mm"));
			panelLog.add(scrollLog, grid().line(0).col(0).expandAll());
			tab.addTab("Histórico", panelLog);
		}
		
		
		// panelCenter gets a GridBagLayout before panel is added, so the grid constraint with its
		// margin of 5 applies.
		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel,grid().margin(5).expandAll());
		
		panelSouth.add(btConsolidarDados);
		panelSouth.add(btCancelarConsolidacao);
		panelSouth.add(btAbrirConsolidacao);
		
	}
	/**
	 * The current consolidation is never cached in the frame. Each call reads the period panel, so
	 * an action, including a Loader callback that runs later, sees whatever the panel holds at
	 * that moment.
	 */
	public ConsolidacaoFinanceira getConsolidacao() {
		return tfConsolidacao.getConsolidacao();
	}
	
	
	protected void abrirConsolidacao() {
		// Opening needs a consolidation that already has an id. Without one, control falls through
		// to the prompt at the end of the method.
		if(getConsolidacao() != null 
				&& getConsolidacao().getIdConsolidacaoFinanceira() != null){
			if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja abrir a Conciliação para o período selecionado?")){
				return;
			}

			Loader loader = new Loader(this){				
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					// The manager exception is printed and shown but not rethrown. carregar and
					// the two transaction and acordo cancels instead wrap theirs in GuiException.
					try {
						with(ConsolidacaoFinanceiraManager.class)
							.abrirConsolidacao(getConsolidacao(), Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroConsolidacaoFinanceiraBackup.this, e);
					}	
				}
				
				@Override
				public String getStringItem(Object obj, int index) {
					return "Abrindo Consolidação...";
				}
				
				@Override
				public void finish() {
					try {
						// Re-reads the consolidation by primary key so the panel gets the state
						// the manager just stored. Setting it, refreshing and reloading all tabs
						// then happen together on the event thread. A failure of the re-read is
						// only printed.
						final ConsolidacaoFinanceira cons = with().findByOnlyPrimaryKey(getConsolidacao(), Session.getUsuario());
					
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {		
								tfConsolidacao.setConsolidacao(cons);
								refreshCampos();
								carregar();	
							}
						});	
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			loader.execute();
			// Returning here keeps the select-a-period message below from also appearing after the
			// loader has started.
			return;
		}
	
		MessagesDialog.informMessage(this, "Selecione um Período de Conciliação Financeira");
	}
	
	protected void cancelarCaixa() {
		// The checks run in order: a persisted period, then a non-empty selection checked with
		// Validate.isEmpty, then the user's confirmation. Only then does the loader start.
		if(getConsolidacao() != null 
				&& getConsolidacao().getIdConsolidacaoFinanceira() != null){
			if(Validate.isEmpty(tableFechamentosCaixa.getSelectedItens())){
				MessagesDialog.informMessage(this, "Selecione os Fechamentos a serem Cancelados.");
				return;
			}
			if(!MessagesDialog.confirmMessage(this, "Confirmação", "Deseja cancelar a Conciliação dos Fechamentos de Caixa selecionados?\n"
					+ "Esta opção permitirá a reabertura destes caixas.")){
				return;
			}
			
			// The selection is captured in a final local so the anonymous Loader can pass it to
			// the manager.
			final ArrayList<CaixaConta> caixas = tableFechamentosCaixa.getSelectedItens();
			Loader loader = new Loader(this){				
				@Override
				public void executaAtividade(Object obj) throws GuiException {
					try {
						with(ConsolidacaoFinanceiraManager.class)
							.cancelarConsolidacaoCaixaConta(getConsolidacao(), caixas, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(FrameCadastroConsolidacaoFinanceiraBackup.this, e);
					}	
				}
				
				@Override
				public String getStringItem(Object obj, int index) {
					return "Cancelando consolidação dos caixas...";
				}
				
				@Override
				public void finish() {	
					try {
						// Only the Fechamentos de Caixa table is reloaded after this cancel. The
						// other tabs keep their rows until the next carregar.
						final ArrayList<CaixaConta> fechamentos = with(ConsolidacaoFinanceiraManager.class)
								.findFechamentosCaixa(getConsolidacao(), Session.getUsuario());
					
						SwingUtilities.invokeLater(new Runnable() {
							
							@Override
							public void run() {		
								tableFechamentosCaixa.setDados(fechamentos);
							}
						});
			
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			loader.execute();
			return;
		}
	
		MessagesDialog.informMessage(this, "Selecione um Período de Conciliação Financeira");
	}

	protected void cancelarAcordoFinanceiro(){
		// Returns silently when no period is set, without the message that consolidarDados shows
		// in the same case.
		if(getConsolidacao() == null){
			return;
		}
		// Changes are refused once the period is CONSOLIDADO. Any other situation is allowed
		// through, and no id check is made here.
		if(ConsolidacaoFinanceira.CONSOLIDADO.equals(getConsolidacao().getSituacao())){
			MessagesDialog.informMessage(this, "Consolidado", "Está operação não é permitida pois o periodo selecionado já está consolidado");
			return;
		}

		final ArrayList<AcordoFinanceiro> acordos = tableAcordos.getSelectedItens();
		// The list is tested with isEmpty, so getSelectedItens must return a list rather than null
		// when nothing is selected.
		if(acordos.isEmpty()){
			MessagesDialog.informMessage(this, "Consolidado", "Um acordo válido deve ser selecionado");
			return;
		}
		
		if(!MessagesDialog.confirmMessage(this, "Cancelar", "Deseja realmente cancelar a consolidação para os acordos selecionados?")){
			return;
		}

		Loader loader = new Loader(this){				
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(ConsolidacaoFinanceiraManager.class)
							.cancelarConsolidacaoAcordo(getConsolidacao(), acordos, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
				
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Cancelando Consolidação...";
			}
			
			@Override
			public void finish() {
				// carregar reloads all seven tables, so the cancelled acordos show their new
				// Consolidado state.
				carregar();
			}
		};
		loader.execute();
	}
	protected void cancelarConsolidacao() {
		if(getConsolidacao() == null){
			return;
		}
		if(ConsolidacaoFinanceira.CONSOLIDADO.equals(getConsolidacao().getSituacao())){
			MessagesDialog.informMessage(this, "Consolidado", "Está operação não é permitida pois o periodo selecionado já está consolidado");
			return;
		}
		// Same flow as the acordo cancel, applied to the transactions selected in the Transações
		// tab.
		final ArrayList<Transacao> transacoes = tableTransacoes.getSelectedItens();
		if(transacoes.isEmpty()){
			MessagesDialog.informMessage(this, "Consolidado", "Uma transação válida deve ser selecionada");
			return;
		}
		// Uses the yes/no confirm variant, where the acordo cancel uses confirmMessage.
		if(!MessagesDialog.confirmMessageSimNao(this, "Cancelar", "Deseja realmente cancelar a consolidação para as transações selecionadas?")){
			return;
		}
		Loader loader = new Loader(this){				
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(ConsolidacaoFinanceiraManager.class)
							.cancelarConsolidacaoTransacao(getConsolidacao(), transacoes, Session.getUsuario());
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
				
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Cancelando Consolidação...";
			}
			
			@Override
			public void finish() {
				carregar();
			}
		};
		loader.execute();
	}
	
	/**
	 * Runs all seven queries for the current period on the loader's worker, then fills every tab
	 * in a single runnable on the event thread. The tables are emptied first and filled together,
	 * only after every query has returned. If any query throws, the error is shown and the tables
	 * stay empty.
	 */
	protected void carregar(){
		// clearAll does not touch tableLog, so the log is cleared here separately. Both clears
		// happen before the loader starts.
		clearAll();
		tableLog.clear();
		Loader loader = new Loader(this){				
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try { 
					ConsolidacaoFinanceiraManager cfm = with(ConsolidacaoFinanceiraManager.class);
					// Every query receives the same getConsolidacao() value and session user. The
					// results are final locals so the runnable below can read them.
					final ArrayList<Transacao> transacoes = cfm.findTransacoesConsolidacao(getConsolidacao(), Session.getUsuario()); 
					final ArrayList<TransacaoRecebimento> recebimentos = cfm.findTransacoesRecebimento(getConsolidacao(), Session.getUsuario());
					final ArrayList<Transacao> cancelamentos = cfm.findCancelamentos(getConsolidacao(), Session.getUsuario());
					final ArrayList<AcordoFinanceiro> acordos = cfm.findAcordos(getConsolidacao(), Session.getUsuario());
					final ArrayList<CaixaConta> fechamentos = cfm.findFechamentosCaixa(getConsolidacao(), Session.getUsuario());
					final ArrayList<AgenciaConta> contas = cfm.findAgenciaConta(getConsolidacao(), Session.getUsuario());
					final ArrayList<ConsolidacaoFinanceiraLog> logs = cfm.findHistorico(getConsolidacao(), Session.getUsuario());
				
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {		
							tableTransacoes.setDados(transacoes);
							tableRecebimentos.setDados(recebimentos);
							tableCancelamentos.setDados(cancelamentos);
							tableAcordos.setDados(acordos);
							tableFechamentosCaixa.setDados(fechamentos);
							tableAgenciaConta.setDados(contas);
							tableLog.setDados(logs);
						}
					});
						
				} catch (GenericException e) {
					e.printStackTrace();
					throw new GuiException(e);
				} catch (RemoteException e) {
					e.printStackTrace();
					throw new GuiException(e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				// Both overrides only call the Loader versions, so this load uses the default
				// progress text and finish behaviour.
				return super.getStringItem(obj, index);
			}
			
			@Override
			public void finish() {
				super.finish();
			}
		};
		loader.execute();
	}
	protected void consolidarDados() {
		if(getConsolidacao() == null){
			MessagesDialog.informMessage(this, "Selecione uma período de consolidação");
			return;
		}
		// Only an ABERTO period can be consolidated, whereas the transaction and acordo cancels
		// reject only CONSOLIDADO.
		if(!ConsolidacaoFinanceira.ABERTO.equals(getConsolidacao().getSituacao())){
			MessagesDialog.informMessage(this, "Este período de consolidação não está em ABERTO");
			return;
		}
		// The wizard receives the current consolidation. The re-read below runs once FrameConfig
		// returns, so the panel picks up whatever the wizard stored.
		FrameCadastroConsolidacaoFinanceiraWizard fc = new FrameCadastroConsolidacaoFinanceiraWizard(this, true, getConsolidacao());
		new FrameConfig(this, fc);
		
		try {
			// Runs on the calling thread without a Loader. If the re-read throws, the exception is
			// only printed, and refreshCampos and carregar are skipped, so the panel and tables
			// keep their previous content.
			tfConsolidacao.setConsolidacao(with().findByOnlyPrimaryKey(getConsolidacao(), Session.getUsuario()));
			refreshCampos();
			carregar();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}		
	}
	
	protected void consultarConsolidacao() {
		FrameCadastroConsolidacaoFinanceiraLista fc = new FrameCadastroConsolidacaoFinanceiraLista(this, true);
		new FrameConfig(this, fc);
		// The selection is read as soon as FrameConfig returns. With no selection the current
		// consolidation and tables stay as they are. A new selection empties the six data tables,
		// but not the history, and does not call carregar.
		if(fc.getSelectedObject() != null) {
			tfConsolidacao.setConsolidacao(fc.getSelectedObject());
			clearAll();
		}
		refreshCampos();
	}
	
	/**
	 * Empties the six data tables. tableLog is cleared only in carregar.
	 */
	public void clearAll(){
		tableTransacoes.clear();
		tableRecebimentos.clear();
		tableCancelamentos.clear();
		tableAcordos.clear();
		tableFechamentosCaixa.clear();
		tableAgenciaConta.clear();
	}
	
	@Override
	public void refreshCampos() {
	}
	
	public boolean insertOrUpdate() {
		// Always returns false, and nothing is saved in this method.
		return false;
	}
	
	@Override
	public Object getObjeto() {
		// Returns the consolidation held by the period panel, the same value getConsolidacao
		// gives.
		return tfConsolidacao.getConsolidacao();
	}
}
