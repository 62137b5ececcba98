/*
 * Fetches the data linked to one financial consolidation as a wizard step. Pressing Executar
 * starts a worker thread that calls ConsolidacaoFinanceiraManager in a fixed order: an optional
 * transaction cache clear, then transactions, payments, cancellations, agreements, write-offs and
 * cash transfers. Each finished step marks its status label with the record count returned and
 * advances the progress bar. executando blocks a second run while one is active. isProcessado
 * tells callers whether the last run got through every step. The consolidation must be given
 * through the constructor or setConsolidacao before running, and getPanelContainer lets the step's
 * content be embedded in another panel.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoGratuidades;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.label.LabelStatus;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroConsolidacaoFinanceiraObterDados extends FrameCadastroModelo2
{
	/**
	 * The consolidation every manager call in executar works on; when it is null, executar does
	 * nothing.
	 */
	protected ConsolidacaoFinanceira consolidacao;

	/**
	 * Reset at the start of each run and set again only when all steps complete.
	 */
	protected boolean isProcessado = false;

	protected Panel panel;

	protected LabelStatus lbLimparCacheTransacao;
	protected LabelStatus lbTransacoes;
	protected LabelStatus lbPagamentos;
	protected LabelStatus lbCancelamentos;
	protected LabelStatus lbAcordos;
	protected LabelStatus lbBaixas;

	protected LabelStatus lbTransferencias;

	protected PanelProgressConsolidacao panelProgress;
	protected Botao btExecutar;

	public FrameCadastroConsolidacaoFinanceiraObterDados(Window parent, boolean modal, ConsolidacaoFinanceira consolidacao)
	{
		super(parent, modal);
		this.consolidacao = consolidacao;
	}

	public void initComponents()
	{
		initTelaInfo("Consolidação Financeira - Obtenção de Dados para Consolidação", "Consolidação de Dados Financeiros...",
				"consolidacao_financeira_40.png");
		panel = new Panel();
		// Uses the wizard's step size so this step lines up with the other steps.
		panel.setPreferredSize(FrameCadastroConsolidacaoFinanceiraWizard.getPreferedSizeSteps());
		lbTransacoes = new LabelStatus("Transações");
		lbLimparCacheTransacao = new LabelStatus("Limpar cache das transações");
		lbPagamentos = new LabelStatus("Pagamentos");
		lbCancelamentos = new LabelStatus("Cancelamentos");
		lbAcordos = new LabelStatus("Acordos");
		lbBaixas = new LabelStatus("Baixas");

		lbTransferencias = new LabelStatus("Transferências de Caixa");

		btExecutar = new Botao(this, "Executar");
		btExecutar.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				executar();
			}
		});
		panelProgress = new PanelProgressConsolidacao();

		panelSouth.removeAll();

		panel.add(new Label("Executar a busca de dados vinculados a esta consolidação:"), grid());
		panel.add(btExecutar, grid().west());
		Panel panelActions = new Panel();
		int line = 0;
		// Labels are stacked in the order the worker thread runs the steps, one row each.
		panelActions.add(lbLimparCacheTransacao, grid().line(line).fill().margin(5).col(0).expandHorizontal());
		line++;
		panelActions.add(lbTransacoes, grid().line(line).fill().margin(5).col(0).expandHorizontal());
		line++;
		panelActions.add(lbPagamentos, grid().line(line).margin(5).fill().col(0));
		line++;
		panelActions.add(lbCancelamentos, grid().line(line).margin(5).fill().col(0));
		line++;
		panelActions.add(lbAcordos, grid().line(line).margin(5).fill().col(0));
		line++;
		panelActions.add(lbBaixas, grid().line(line).margin(5).fill().col(0));
		line++;

		panelActions.add(lbTransferencias, grid().line(line).margin(5).fill().col(0));
		line++;

		panel.add(panelActions, grid().line(1).fill().margin(10, 5, 5, 5));
		// The high row index keeps the progress panel below the header, button and status rows.
		panel.add(panelProgress, grid().line(20).fill().expand().south().width(2));

		panelCenter.setLayout(new GridBagLayout());
		panelCenter.add(panel, grid().margin(30, 15, 15, 15).expandAll());
	}

	public boolean insertOrUpdate()
	{
		return false;
	}

	public ConsolidacaoFinanceira getConsolidacao()
	{
		return consolidacao;
	}

	public void setConsolidacao(ConsolidacaoFinanceira consolidacao)
	{
		this.consolidacao = consolidacao;
	}

	protected void carregar()
	{
	}

	// True while a run's worker thread is active.
	private volatile boolean executando = false;

	protected void executar()
	{
		// Ignores clicks while a worker thread is still running.
		if (executando)
		{
			return;
		}
		// Cleared before the null check, so a call with no consolidation also reports not
		// processed.
		isProcessado = false;
		if (consolidacao == null)
		{
			return;
		}
		executando = true;
		lbTransacoes.clear();
		lbPagamentos.clear();
		lbCancelamentos.clear();
		lbAcordos.clear();
		lbBaixas.clear();
		lbTransferencias.clear();
		// Labels and progress are reset on the calling thread before the worker starts.
		panelProgress.setProgress(0);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ConfiguracaoGratuidades config = with().findByCache(new ConfiguracaoGratuidades(),Session.getUsuario());
					// count starts at 1 and each finished step sets the bar to count and then
					// increments it.
					panelProgress.getProgress().setMaximum(6);
					int count = 1;
					// Cache clearing runs only when the settings exist and the flag equals 1.
					// Example: with clearing, transactions set the bar to 2 and transfers to 7;
					// without it, transactions set 1 and transfers 6, the set maximum.
					if((config != null) && (Validate.eq(config.getRemoverCacheTransacaoAntesConsolidarDados(),1))){
        					panelProgress.setText("Limpando dados de transações...");
        					// Returns how many records were removed, which is shown next to the
        					// label.
        					int qtdRegistros = with(ConsolidacaoFinanceiraManager.class).removerCacheTransacoes(consolidacao,Session.getUsuario());
        					
        					lbLimparCacheTransacao.setSuccess(true);
    					lbLimparCacheTransacao.setMessage("(" + qtdRegistros + ")");
    					panelProgress.setProgress(count++);
					}
					

					panelProgress.setText("Vinculando dados de Transações...");
					// Each load step returns the number of records linked to the consolidation,
					// shown in parentheses on its label.
					int qtdTransacoes = with(ConsolidacaoFinanceiraManager.class).carregarTransacoes(consolidacao, Session.getUsuario());
					lbTransacoes.setSuccess(true);
					lbTransacoes.setMessage("(" + qtdTransacoes + ")");
					panelProgress.setProgress(count++);

					panelProgress.setText("Vinculando dados de Pagamentos...");
					int qtdPagamentos = with(ConsolidacaoFinanceiraManager.class).carregarPagamentos(consolidacao, Session.getUsuario());
					lbPagamentos.setSuccess(true);
					lbPagamentos.setMessage("(" + qtdPagamentos + ")");
					panelProgress.setProgress(count++);

					panelProgress.setText("Vinculando dados de Cancelamentos...");
					int qtdCancelamentos = with(ConsolidacaoFinanceiraManager.class).carregarCancelamentos(consolidacao, Session.getUsuario());
					lbCancelamentos.setSuccess(true);
					lbCancelamentos.setMessage("(" + qtdCancelamentos + ")");
					panelProgress.setProgress(count++);

					panelProgress.setText("Vinculando dados de Acordos...");
					int qtdAcordos = with(ConsolidacaoFinanceiraManager.class).carregarAcordos(consolidacao, Session.getUsuario());
					lbAcordos.setSuccess(true);
					lbAcordos.setMessage("(" + qtdAcordos + ")");
					panelProgress.setProgress(count++);

					panelProgress.setText("Vinculando dados de Baixas...");
					int qtdBaixas = with(ConsolidacaoFinanceiraManager.class).carregarBaixas(consolidacao, Session.getUsuario());
					lbBaixas.setSuccess(true);
					lbBaixas.setMessage("(" + qtdBaixas + ")");
					panelProgress.setProgress(count++);

					panelProgress.setText("Vinculando dados de Transferências de caixa...");
					int qtdTransferencias = with(ConsolidacaoFinanceiraManager.class).carregarTransferencias(consolidacao, Session.getUsuario());
					lbTransferencias.setSuccess(true);
					lbTransferencias.setMessage("(" + qtdTransferencias + ")");
					panelProgress.setProgress(count++);

					panelProgress.setText("Concluído");
					// Set only after every step has finished. An exception in any step skips the
					// remaining ones, leaves earlier labels marked, keeps this false and is shown
					// to the user.
					isProcessado = true;
				}
				catch (RemoteException e)
				{
					// Remote and persistence failures are printed and shown in a dialog; the
					// labels of the steps that finished stay marked.
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoFinanceiraObterDados.this, e);
				}
				catch (GenericException e)
				{
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroConsolidacaoFinanceiraObterDados.this, e);
				}
				finally
				{
					// Runs on success and on any exception, so a new run can start afterwards.
					executando = false;
				}
			}
		}).start();
	}

	protected void consolidarDados()
	{

	}

	protected void consultarConsolidacao()
	{
	}

	/**
	 * Read after a run to learn whether every step finished; false before any run and while one is
	 * running.
	 */
	public boolean isProcessado()
	{
		return isProcessado;
	}

	/**
	 * Wraps panelCenter in a new Panel so the step's content can be placed elsewhere; in Swing
	 * adding it here removes it from the container it was in.
	 */
	public Panel getPanelContainer()
	{
		Panel panel = new Panel();
		panel.add(panelCenter, grid().expandAll());
		return panel;
	}

}
