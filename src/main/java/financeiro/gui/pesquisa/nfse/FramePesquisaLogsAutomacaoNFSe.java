/*
 * Shows the log records of the NFS-e automation in a search table that refreshes itself every two
 * seconds. The rows can be filtered by a creation date range, by free text over several log,
 * transaction and payer columns, and by a row limit. The constructor runs one search and then
 * starts a Swing Timer, which calls pesquisar again. A failed search, dispose and close each stop
 * that timer. For a selected log with status ERRO, Reagendar checks that no other job exists and
 * that the gateway has automation enabled. It then queues the automation job and writes a new log
 * row for the attempt.
 */
package financeiro.gui.pesquisa.nfse;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisa;
import base.manager.job.FilaProcessamentoManager;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.nfse.NotaFiscalGatewayManager;
import financeiro.nfse.exceptions.NotaFiscalGatewayException;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalAutomacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.query.QueryUtil;

@Permissao(type="FORM", value="modulo.nfe.configuracoes.automatizacao")
public class FramePesquisaLogsAutomacaoNFSe extends FramePesquisa{

	/**
	 * Swing Timer, not a separate thread: its action runs on the event dispatch thread, so each
	 * refresh queries the database on the UI thread.
	 */
	private Timer thread;
	
	/**
	 * initComponents sets the start date to today and leaves the end date empty, so the first
	 * searches show only logs created from today on, with no upper bound.
	 */
	private SQLData tfDataInicio, tfDataFim;
	/**
	 * Offers three row caps, and getLimit parses the selected value as an integer.
	 */
	private Combo tfLimite;
	private Botao btReagendarJob;
	
	/**
	 * The search runs and the timer starts at construction, so the table is already filled and
	 * refreshing when the window is shown.
	 */
	public FramePesquisaLogsAutomacaoNFSe(Window window, boolean modal) {
		super(window, modal);
		this.startThread();
	}
	
	@Override
	public void initComponents(){
		super.initComponents();
		super.initTelaInfo("Logs da Automação de NFS-e", "Informe os campos...", null);
		
		this.tfSearch.setPreferredSize(new Dimension(500, 25));
		
		this.tfDataInicio = new SQLData(this);
		this.tfDataInicio.setValue(DateUtil.getSQLDate());
		this.tfDataFim = new SQLData(this);
		
		this.tfLimite = new Combo();
		this.tfLimite.setItens("1000,1000;2000,2000;5000,5000");
		this.tfLimite.setPreferredSize(new Dimension(80, 25));
		
		Label msgAvisoSucesso = Label.html("<font color='red'>Os logs da geração de NFS-e pela Automação concluídas com sucesso "
					+ "permanecerão no sistema por até 7 dias.</font>");
		Label msgAvisoErro = Label.html("<font color='red'>Já os logs da geração de NFS-e pela Automação interrompidas por erro "
					+ "permanecerão no sistema por até 3 meses.</font>");
		
		Panel geral = new Panel();
		geral.add(Label.with("Filtro: "), 	grid().line(1).col(0).west());
		geral.add(super.tfSearch, 			grid().line(1).col(1).west().fill());
		geral.add(Label.with(" Criação de: "),			grid().line(1).col(2).west().fill());
		geral.add(this.tfDataInicio, 			grid().line(1).col(3).west().fill());
		geral.add(Label.with(" até: "),			grid().line(1).col(4).west().fill());
		geral.add(this.tfDataFim, 			grid().line(1).col(5).west().fill());
		geral.add(Label.with(" Limite: "),	grid().line(1).col(6).west().fill());
		geral.add(this.tfLimite, 	grid().line(1).col(7).west());
		geral.add(super.btBuscar, 			grid().line(1).col(8).west());

		// The two retention notices span five grid columns on their own rows below the filters.
		geral.add(msgAvisoSucesso, 		grid().line(2).col(0).width(5).west());
		geral.add(msgAvisoErro, 		grid().line(3).col(0).width(5).west());
		
		
		// The base search layout is removed and this single panel takes its place, so the
		// inherited filter widgets are not shown twice.
		super.panelSearch.removeAll();
		super.panelSearch.add(geral, 		grid().pos(0, 0).expandHorizontal());
		
		btReagendarJob = new Botao(this, "Reagendar");
		this.btReagendarJob.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				reagendarJob();
			}
		});
		// The south bar is rebuilt with only Reagendar and Voltar.
		super.panelSouth.removeAll();
		super.panelSouth.add(this.btReagendarJob);
		super.panelSouth.add(this.btVoltar);
		super.panelSouth.setVisible(true);	
	}
	
	/**
	 * Each CellConfig pairs a header with a field key and a width. updateRenderers finds columns
	 * by the headers "Status" and "Criação", so renaming them here drops those renderers.
	 */
	public ArrayList<CellConfig> getColumnsConfig(){
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.",		"$nr",					50));
		columns.add(new CellConfig("Código", 	"idTransacao",			80));
		columns.add(new CellConfig("Criação",	"data_criacao",			160));
		columns.add(new CellConfig("Status", 	"status",				70));
		columns.add(new CellConfig("Erro", 		"mensagemErro",			150));
		columns.add(new CellConfig("Parcela",	"_numeroParcela",		70));
		columns.add(new CellConfig("Perfil",	"_idPagador",			80));
		columns.add(new CellConfig("Pagador",	"_pagador",				350));
		columns.add(new CellConfig("Origem",	"_origem",				130));
		columns.add(new CellConfig("Motivo",	"_motivo",				350));
		
		return columns;
	}
	
	@Override
	public void updateRenderers(){
		super.updateRenderers();
		
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(super.table.getModelBase().getColumns()));
		
		// Each renderer is installed only if its header is present in the model.
		if(cols.contains("Status")){
			super.table.getColumn("Status").setCellRenderer(new ColumnRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, column);
					// A row index outside the current data list gets the default rendering,
					// because the timer can clear the data between refreshes.
					if(row < 0 || row >= table.getDados().size())
						return comp;
					
					NotaFiscalAutomacao nfa = (NotaFiscalAutomacao) table.getDados().get(row);
					// Status is shown only as an icon and tooltip; for a status other than the
					// three below, this code sets no icon or tooltip.
					this.setText("");
					
					if(nfa != null){
						if(NotaFiscalAutomacao.AGUARDANDO.equals(nfa.getStatus())){
							this.setIcon(Imagens.getInstance().createIcon("report_execucao.gif"));
							this.setToolTipText("Aguardando execução.");
						}
						else if(NotaFiscalAutomacao.CONCLUIDO.equals(nfa.getStatus())){
							this.setIcon(Imagens.getInstance().createIcon("report_sucess.gif"));
							this.setToolTipText("Execução Concluída com Sucesso.");
						}
						else if(NotaFiscalAutomacao.ERRO.equals(nfa.getStatus())){
							this.setIcon(Imagens.getInstance().createIcon("report_error.png"));
							this.setToolTipText("Execução Interrompida por Erro.");
						}
						
						this.setHorizontalAlignment(SwingConstants.CENTER);
					}
					
					return comp;
				}
			});
		}
		
		if(cols.contains("Criação")){
			super.table.getColumn("Criação").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm:ss"));
		}
	}
	
	
	/**
	 * One search runs synchronously first, then the timer repeats it every 2000 ms until
	 * stopThread is called.
	 */
	private void startThread(){
		this.pesquisar();
		thread = new Timer(2000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				pesquisar();
			}
		});
		thread.setRepeats(true);
		thread.start();
	}
	private void stopThread(){
		// the timer does not exist yet while the first search runs
		if(thread != null && thread.isRunning())
			thread.stop();
	}

	protected Class getClasse() {
		return NotaFiscalAutomacao.class;
	}

	protected String getQuery() {
		return null;
	}
	
	/**
	 * The leading 1=1 lets every optional condition start with "and". With only a start date set,
	 * the result is " 1=1 and date(nfa.data_criacao) >= date('<start>') " followed by the
	 * free-text fragment. The fragment refers to the aliases nfa, t and pag.
	 */
	protected String getWhere() {
		return " 1=1 " + 
				(this.tfDataInicio != null && this.tfDataInicio.getValue() != null ? 
						" and date(nfa.data_criacao) >= date('" + this.tfDataInicio.getValue() + "') " : "") +
				(this.tfDataFim != null && this.tfDataFim.getValue() != null ? 
						" and date(nfa.data_criacao) <= date('" + this.tfDataFim.getValue() + "') " : "") +
				
				QueryUtil.getFieldsToWhereSearchV2(this.getFieldsSearch(), this.tfSearch.getValue(), "char", true) ;
	}

	/**
	 * These are the columns matched by the free-text filter through QueryUtil.
	 */
	protected String[] getFieldsSearch() {
		return new String[]{"nfa.status", "nfa.mensagem_erro", "t.numero_parcela", "t.origem", "t.motivo", "pag.nome"};
	}
	
	@Override
	public String getOrderBy(){
		// Most recently changed logs come first.
		return " nfa.data_alteracao desc ";
	}

	/**
	 * The combo holds only numeric values; a null return means no limit is passed.
	 */
	protected Integer getLimit() {
		return this.tfLimite != null ? Integer.parseInt(this.tfLimite.getValue()) : null;
	}
	
	@Override
	public void pesquisar(){
		
		try{
			// The table is cleared before querying. An empty result leaves it empty, because
			// setDados is skipped. The log selected before is selected again, so that the
			// refresh does not take it away from Reagendar.
			NotaFiscalAutomacao selecionado = super.table.getOnlySelectedItem();
			super.table.clear();
			ArrayList<NotaFiscalAutomacao> logs = with().findByOthersFields(
								new NotaFiscalAutomacao(), Session.getUsuario(), 
								this.getWhere(), this.getOrderBy(), this.getLimit());

			if(!logs.isEmpty())
				super.table.setDados(logs);
			// The ids are compared with Objects.equals, so null ids do not throw. If the earlier
			// selection is missing from the new results, no row stays selected.
			for(int i = 0; selecionado != null && i < logs.size(); i++)
				if(Objects.equals(selecionado.getIdNotaFiscalAutomacao(), logs.get(i).getIdNotaFiscalAutomacao()))
					super.table.setRowSelectionInterval(i, i);
			
			super.table.updateUI();
		}
		catch(Exception e){
			// Stopping the timer here keeps the failing query from running again and reopening
			// this dialog every two seconds.
			e.printStackTrace();
			MessagesDialog.errorMessage(this, e.getMessage());
			this.stopThread();
		}
	}
	
	
	/**
	 * The user gets one message for each outcome: no selection, wrong status, a job that already
	 * exists, automation not configured, success, or an error.
	 */
	private void reagendarJob(){
		NotaFiscalAutomacao nfa = (NotaFiscalAutomacao) this.table.getOnlySelectedItem();
		
		if(nfa == null || nfa.getIdTransacao() == null)
			MessagesDialog.informMessage(this, "Atenção", "Selecione um log.");
		else{
			
			// Only logs whose status is ERRO can be rescheduled.
			if(!NotaFiscalAutomacao.ERRO.equals(nfa.getStatus())){
				MessagesDialog.informMessage(this, "Atenção", "Só é possível reagendar Jobs para logs que tiveram erro.");
			}
			else{
				
				boolean chegouFluxoJob = false;
				boolean temErro = false;
				String msgErro = null;
				
				try{
					NotaFiscalAutomacao temJob = new NotaFiscalAutomacao();
					temJob.setIdTransacao(nfa.getIdTransacao());
					// The lookup uses the transaction id with an added condition that excludes
					// ERRO rows. A hit means a waiting or finished job already exists, and the
					// message says "na fila" only for AGUARDANDO.
					temJob = with().findByPrimaryKey(temJob, Session.getUsuario(), " nfa.status not in ('ERRO') ");
					if(temJob != null && temJob.getIdNotaFiscalAutomacao() != null){
						MessagesDialog.informMessage(this, "Atenção", "Já existe um Job "+((NotaFiscalAutomacao.AGUARDANDO.equals(temJob.getStatus())) ? "na fila" : "concluído")+" para essa parcela.");
					}
					else{
						// From here on, a new log row is written in finally when a job is queued,
						// or when the lookup or scheduling throws.
						chegouFluxoJob = true;
						
						Transacao transacao = new Transacao();
						transacao.setIdTransacao(nfa.getIdTransacao());
						// The full transaction is loaded because the gateway lookup needs it.
						transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
						
						NotaFiscalServicoGateway config = with(NotaFiscalGatewayManager.class).findGatewayByTransacao(transacao, Session.getUsuario());
						// Scheduling needs a gateway with an id, habilitarAutomatizacao equal to 1
						// and a non-empty tomadorAutomatizacao.
						if(config != null && config.getIdNotaFiscalServicoGateway() != null && Validate.eq(config.getHabilitarAutomatizacao(), 1) &&
								!Validate.isNullOrEmpty(config.getTomadorAutomatizacao())){
							
							with(FilaProcessamentoManager.class).agendarProcessamento(
							new Transacao(nfa.getIdTransacao()), FinanceiroJobRoutines.NFSE_AUTOMATIZACAO, FilaProcessamentoPriority.NORMAL, null, true, Session.getUsuario());
							
							MessagesDialog.successMessage(this, "Atenção", "Automação para realizar a NFS-e reagendada com Sucesso.");
						}
						else{
							// The flag is reset so finally writes no log row when automation is
							// not configured.
							chegouFluxoJob = false;
							MessagesDialog.informMessage(this, "Atenção", "A automação de NFS-e não está configurada para essa transação.");
						}
					}
				}
				catch(NotaFiscalGatewayException | RemoteException | GenericException e){
					temErro = true;
					msgErro = e.getMessage();
					
					e.printStackTrace();
					MessagesDialog.errorMessage(this, e.getMessage());
				}
				finally{
					// A failed insert is reported in its own dialog and does not undo a job that
					// was already queued.
					try{
						if(chegouFluxoJob){
							NotaFiscalAutomacao novoJob = new NotaFiscalAutomacao();
							novoJob.setIdTransacao(nfa.getIdTransacao());
							novoJob.setStatus(temErro ? NotaFiscalAutomacao.ERRO : NotaFiscalAutomacao.AGUARDANDO);
							novoJob.setMensagemErro(msgErro);
							novoJob.setDadosBasicos(Session.getUsuario(), true);
							with().insert(novoJob, Session.getUsuario());
						}
					}catch(Exception e){
						e.printStackTrace();
						MessagesDialog.errorMessage(this, e.getMessage());
					}
				}
			}
		}
	}
	
	
	@Override
	public void dispose() {
		// The timer is stopped before disposal so it does not keep searching for a window that is
		// gone.
		this.stopThread();
		super.dispose();
	}
	
	@Override
	public void close() {
		// Stopped here as well, since close may not go through dispose.
		this.stopThread();
		super.close();
	}
	
	
}
