/*
 * Shows one financial consolidation period, chosen through the embedded
 * PanelConsolidacaoFinanceira, with a summary tab of per-category counts and a history tab of log
 * entries. carregar fetches both through ConsolidacaoFinanceiraManager inside a Loader, then
 * applies them to the labels and table in one invokeLater. It does nothing until the selected
 * consolidation has an id. Each summary label opens a detail dialog for the selected period. The
 * two buttons either run the consolidation wizard or reopen the period, then re-read the record by
 * primary key and call carregar again.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar.FrameConsolidacaoFinanceiraDetalhesAcordosFinanceiros;
import financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar.FrameConsolidacaoFinanceiraDetalhesBaixas;
import financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar.FrameConsolidacaoFinanceiraDetalhesCancelamentos;
import financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar.FrameConsolidacaoFinanceiraDetalhesPagamentos;
import financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar.FrameConsolidacaoFinanceiraDetalhesTransacoes;
import financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar.FrameConsolidacaoFinanceiraFechamentosCaixas;
import financeiro.gui.cadastros.gestao.consolidacao.financeira.detalhar.FrameConsolidacaoFinanceiraTransferenciasCaixas;
import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.manager.gestao.ConsolidacaoFinanceiraManager;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceira;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceiraLog;
import financeiro.persistencia.tables.gestao.ConsolidacaoFinanceiraResumo;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.label.LabelStatus;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type="FORM",value="cadastro.consolidacao.financeira")
public class FrameCadastroConsolidacaoFinanceira extends FrameCadastroModelo2 {
    protected Panel panel;
    protected Panel panelDadosConc;
    /**
     * Sole holder of the selected consolidation: getObjeto and getConsolidacao both read through
     * this panel, so replacing it with setConsolidacao changes what every other method works on.
     */
    protected PanelConsolidacaoFinanceira tfConsolidacao;
    protected Tabbed tab;

    protected Panel panelResumoConsolidacao;
    /**
     * Each summary label gets a count text in carregar, is reset by clearAll and opens its detail
     * dialog when its action fires.
     */
    protected LabelStatus lbTransacoes;
    protected LabelStatus lbPagamentos;
    
    protected LabelStatus lbCancelamentos;
    protected LabelStatus lbAcordos;
    protected LabelStatus lbBaixas;
    protected LabelStatus lbTransferencias;

    protected LabelStatus lbFechamentosCaixa;
    
    protected Panel panelLog;
    /**
     * History rows from findHistorico; clearAll does not touch it, so the previous rows stay until
     * carregar's invokeLater replaces them.
     */
    protected TableBase tableLog;
    protected Scroll scrollLog;

    protected Botao btConsolidarDados;
    protected Botao btAbrirConsolidacao;

    /**
     * carregar runs right after the superclass constructor and dereferences tfConsolidacao, so the
     * components it reads must already exist by then.
     */
    public FrameCadastroConsolidacaoFinanceira(Window parent, boolean modal) {
	super(parent, modal);

	carregar();
    }
    
    /**
     * Returns true only when validaConfiguracoesFinanceiras completes for the session user and the
     * client id of the session organization; any exception is printed, shown over parent, and the
     * method returns false.
     */
    public static boolean validaConfiguracoesConsolidacao(final Window parent) {
	try {
	    ConsolidacaoFinanceiraManager manager =
		with(ConsolidacaoFinanceiraManager.class);
	    
	    manager.validaConfiguracoesFinanceiras(Session.getUsuario(),
		    Session.getOrganizacao().getIdCliente());
	    
	    return true;
	    
	} catch (Exception e) { 
	    e.printStackTrace();
	    MessagesDialog.showException(parent, e);
	}
	
	return false;
    }

    public void initComponents() {
	initTelaInfo("Conciliação Financeira",
		     "Consolidação de Dados Financeiros...",
		     "consolidacao_financeira_40.png");
	
	tab = new Tabbed();
	
	panel = new Panel();  
	panelDadosConc = new Panel();
	
	// Anonymous subclass sends the panel's own carregar to this frame's carregar. After the
	// panel's consultarConsolidacao runs, it reloads the frame so the summary and history follow
	// the newly selected period.
	tfConsolidacao = 
	    new PanelConsolidacaoFinanceira(this) {
		public void carregar() {
		    FrameCadastroConsolidacaoFinanceira.this.carregar();
		}
		
		protected void consultarConsolidacao() {
		    super.consultarConsolidacao();
		    FrameCadastroConsolidacaoFinanceira.this.carregar();
		}
	    };
	
	tfConsolidacao.showCarregar();
	tfConsolidacao.initMesAtual();
	
	panelDadosConc.setLineBorderTitle("Dados da Consolidação");
	panelDadosConc.add(tfConsolidacao, label().line(1).col(1).
		    expandHorizontal().west());
	
	panel.add(panelDadosConc, grid().line(0).fill());

	//Consolidação Data Resumo
	panelResumoConsolidacao = new Panel();
	
	lbTransacoes = new LabelStatus("Transações");
	lbPagamentos = new LabelStatus("Pagamentos");
	
	lbCancelamentos = new LabelStatus("Cancelamentos");
	lbAcordos = new LabelStatus("Acordos");
	lbBaixas = new LabelStatus("Baixas");
	lbTransferencias = new LabelStatus("Transferências de Caixa");
	
	lbFechamentosCaixa = new LabelStatus("Fechamentos de Caixa");
	
	lbTransacoes.addAction(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      detelharTransacoes();
	    }
	});
	
	lbPagamentos.addAction(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      detalharPagamentos();
	    }
	});
	
	lbAcordos.addAction(new ActionListener() {
	    public void actionPerformed(ActionEvent arg0) {
	       detalharAcordos();
	    }	
	});
	
	lbCancelamentos.addAction(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       detalharCancelamentos();
	    }	
	});
	
	lbBaixas.addAction(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	       detalharBaixas();
	    }
	});
	
	lbFechamentosCaixa.addAction(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		detalharFechamentosCaixa();
	    }
	});
	
	
	lbTransferencias.addAction(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		detalharTransferencias();
	    }
	});

	Panel panelActions = new Panel("Resumo");
	
	// Row indices run 1, 2, 3, 4, 6, 7, 9, so the on-screen order follows these numbers rather
	// than the order of the add calls; only the first label expands horizontally.
	panelActions.add(lbTransacoes, grid().
		line(1).fill().margin(5).col(0).expandHorizontal());
	panelActions.add(lbPagamentos,  grid().
		line(2).margin(5).fill().col(0));
	panelActions.add(lbCancelamentos,  grid().
		line(3).margin(5).fill().col(0));
	panelActions.add(lbAcordos, grid().
		line(4).margin(5).fill().col(0));
	panelActions.add(lbBaixas, grid().
		line(6).margin(5).fill().col(0));
	panelActions.add(lbFechamentosCaixa, grid().
		line(7).margin(5).fill().col(0));
	panelActions.add(lbTransferencias, grid().
		line(9).margin(5).fill().col(0));
	
	panelActions.setPreferredSize(50, 375);
	panelResumoConsolidacao.add(panelActions,  grid().
		line(1).col(0).expandAll());
	// Empty Panel at row 10 that expands in both directions, placed below the summary panel.
	panelResumoConsolidacao.add(new Panel(),  grid().
		line(10).expandAll());
	tab.add("Resumo Consolidação", panelResumoConsolidacao);
	
	
	//Tab Historico
	panelLog = new Panel();
	
	// The second CellConfig argument is the key read from each log row, and the number is the
	// column width. The header text "Data/Hora" is also the key used by addCellRenderer below, so
	// renaming the header means changing both places.
	ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
	columns.add(new CellConfig("Data/Hora", 
		"dataLog", 150));
	columns.add(new CellConfig("Usuário", 
		"_usuarioLog", 200));
	columns.add(new CellConfig("Situação", 
		"situacao", 150));
	
	tableLog = new TableBase(columns, true);
	// With autoresize off, the fixed widths (150 + 200 + 150 = 500) are kept inside the 800-wide
	// scroll instead of being stretched.
	tableLog.setAutoresizeOff();
	scrollLog = new Scroll(tableLog);
	scrollLog.setPreferredSize(800, 350);
	tableLog.addCellRenderer("Data/Hora", new ColumnRenderer("dd/MM/yyyy HH:mm"));
	
	panelLog.add(scrollLog,  grid().line(0).col(0).expandAll());
	tab.addTab("Histórico", panelLog);
	
	panel.add(tab, grid().line(1).expandAll());
	
	panelCenter.add(panel);
	
	btConsolidarDados = new Botao(this, "Consolidar Dados");
	btAbrirConsolidacao = new Botao(this, 
		"Abrir Consolidação", "", 'A', 
		"consolidacao.financeira.abrir.consolidacao");
	
	btConsolidarDados.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		consolidarDados(null);
	    }
	}); 
	
	 btAbrirConsolidacao.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		abrirConsolidacao(null);
	    }
	}); 
	
	// Drops whatever the superclass had put in the south panel, so only these two buttons remain
	// there.
	panelSouth.removeAll();
	
	panelSouth.add(btConsolidarDados);
	panelSouth.add(btAbrirConsolidacao);
    }
    
    /**
     * Always false: this form saves nothing through the standard save path, and changes go only
     * through the manager calls behind the buttons.
     */
    public boolean insertOrUpdate() {
	return false;
    }
    
    @Override
    public Object getObjeto() {
	return tfConsolidacao.getConsolidacao();
    }

    public ConsolidacaoFinanceira getConsolidacao() {
	return tfConsolidacao.getConsolidacao();
    }
    
    /**
     * Needs a selected consolidation with an id and a positive confirmation, or it returns without
     * calling the server. The idOrganizacao argument is not read.
     */
    protected void abrirConsolidacao(Integer idOrganizacao) {
	if (getConsolidacao() == null ||
		    getConsolidacao().getIdConsolidacaoFinanceira() == null) {
	    MessagesDialog.informMessage(this, 
		    "Selecione um Período de Conciliação Financeira");
	    
	    return;
	}
	
	if (!MessagesDialog.confirmMessage(this, 
		"Confirmação",
		"Deseja abrir a Conciliação para o período selecionado?")) {
	    return;
	}
	
	Loader loader = new Loader(this) {
	    @Override
	    public void executaAtividade(Object obj) throws GuiException {
		// Errors are caught, printed and shown here rather than rethrown as GuiException, as
		// carregar does.
		try {
		    ConsolidacaoFinanceiraManager m = 
			with(ConsolidacaoFinanceiraManager.class);
		    
		    m.abrirConsolidacao(getConsolidacao(), Session.getUsuario());
		    
		} catch (Exception e) {
		    e.printStackTrace();
		    MessagesDialog.showException(
			FrameCadastroConsolidacaoFinanceira.this, e);
		}
	    }

	    public String getStringItem(Object obj, int index) {
		return "Abrindo Consolidação...";
	    };
	    
	    // Re-reads the consolidation by primary key so the panel shows the state after reopening,
	    // such as a changed situacao. If the reload fails, the error is only printed and the
	    // screen keeps the old record.
	    public void finish() {
		try {
		    final ConsolidacaoFinanceira cons =
			    with().findByOnlyPrimaryKey(
				getConsolidacao(), Session.getUsuario());
		    
		    // Setting the panel and reloading are posted to the Swing event thread, because finish
		    // may not run on it.
		    SwingUtilities.invokeLater(new Runnable() {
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
    }
    
    /**
     * Returns at once when nothing with an id is selected. Otherwise clearAll runs first, so stale
     * counts vanish before the new values arrive.
     */
    protected void carregar() {
	
	if (getConsolidacao() == null ||
		    getConsolidacao().getIdConsolidacaoFinanceira() == null)
	    return;
	
	clearAll();
	
	Loader loader = new Loader(this) {
	    @Override
	    public void executaAtividade(Object obj) throws GuiException {
		try {
		    ConsolidacaoFinanceiraManager cfm = 
			with(ConsolidacaoFinanceiraManager.class);
		    
		    // Both queries run off the event thread. Their results are captured in final locals so
		    // the Runnable below can apply them together.
		    final ConsolidacaoFinanceiraResumo
			    consolidacaoFinanceiraResumo =  
				    cfm.carregaResumoConsolidacaoFinanceira(
					getConsolidacao().getIdConsolidacaoFinanceira());
		    
		    final ArrayList<ConsolidacaoFinanceiraLog> logs = 
			    cfm.findHistorico(
				getConsolidacao(), Session.getUsuario());
		    
		    SwingUtilities.invokeLater(
			new Runnable() {
			    public void run() {
				lbTransacoes.showDetalhes();
				lbPagamentos.showDetalhes();
				lbCancelamentos.showDetalhes();
				
				lbAcordos.showDetalhes();
				lbBaixas.showDetalhes();
				lbTransferencias.showDetalhes();
				
				lbFechamentosCaixa.showDetalhes();
				
				// Each label shows its count in parentheses; for example, a summary with 12
				// transactions gives "(12)". The cash-closing label takes
				// getQuantidadeCaixasContas.
				lbTransacoes.setMessage("(" + 
				   consolidacaoFinanceiraResumo.getQuantidadeTransacoes() + ")");
				lbPagamentos.setMessage("(" + 
				   consolidacaoFinanceiraResumo.getQuantidadePagamentos() + ")");
				
				
				lbCancelamentos.setMessage("(" + 
				   consolidacaoFinanceiraResumo.getQuantidadeCancelamentos() + ")");
				lbAcordos.setMessage("(" + 
				   consolidacaoFinanceiraResumo.getQuantidadeAcordos() + ")");
				lbBaixas.setMessage("(" + 
				   consolidacaoFinanceiraResumo.getQuantidadeBaixas() + ")");
				
				lbTransferencias.setMessage("(" + 
				   consolidacaoFinanceiraResumo.getQuantidadeTransferenciasCaixas() + ")");
				lbFechamentosCaixa.setMessage("(" + 
				   consolidacaoFinanceiraResumo.getQuantidadeCaixasContas() + ")");
				
				//Atualiza os dados nas tabelas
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
	    
	    // Both overrides only delegate to Loader, keeping its default item text and finish
	    // behaviour.
	    @Override
	    public String getStringItem(Object obj, int index) {
		return super.getStringItem(obj, index);
	    }
	    
	    @Override
	    public void finish() {
		super.finish();
	    }
	};
	
	loader.execute();
    }
    
    @Override
    public void refreshCampos() {
	
    }

    /**
     * Checks only that a consolidation is selected and that its situacao equals
     * ConsolidacaoFinanceira.ABERTO, not that it has an id. The wizard is created modal for that
     * record. After FrameConfig returns, the record is re-read by primary key and the screen
     * reloaded, so counts changed by the wizard show up.
     */
    protected void consolidarDados(Integer idOrg) {
	if (getConsolidacao() == null) {
	    MessagesDialog.informMessage(this, 
		    "Selecione uma período de consolidação");
	    return;
	}
	
	if (!ConsolidacaoFinanceira.ABERTO.equals(
		getConsolidacao().getSituacao())) {
	    MessagesDialog.informMessage(this, 
		    "Este período de consolidação não está em ABERTO");
	    return;
	}
	    
	FrameCadastroConsolidacaoFinanceiraWizard fc = 
		new FrameCadastroConsolidacaoFinanceiraWizard(this, 
			true, getConsolidacao());
	
	FrameConfig config = new FrameConfig(this, fc);
	
	try {
	    tfConsolidacao.setConsolidacao(with().findByOnlyPrimaryKey(
		    getConsolidacao(), Session.getUsuario()));
	    
	    refreshCampos();
	    carregar();
	} catch (RemoteException e) {
	    e.printStackTrace();
	    MessagesDialog.showException(this, e);
	} catch (GenericException e) {
	    e.printStackTrace();
	    MessagesDialog.showException(this, e);
	}
    }
    
    /**
     * Opens the list dialog. A chosen row replaces the selection and clears the labels.
     * refreshCampos and carregar run in either case, and carregar still returns early if no
     * consolidation with an id is selected.
     */
    protected void consultarConsolidacao() {
	FrameCadastroConsolidacaoFinanceiraLista fc = 
		new FrameCadastroConsolidacaoFinanceiraLista(this, true);
	
	FrameConfig config = new FrameConfig(this, fc);
	
	if (fc.getSelectedObject() != null) {
	    tfConsolidacao.setConsolidacao(fc.getSelectedObject());
	    clearAll();
	}
	
	refreshCampos();
	carregar();
    }
    
    /**
     * Shared guard for the detail actions: informs the user and returns false when there is no
     * selection or the selection has no id.
     */
    private boolean validaConsolidacaoSelecionada() {
	if (getConsolidacao() == null || 
		    getConsolidacao().getIdConsolidacaoFinanceira() == null) {
	    MessagesDialog.informMessage(this, 
		    "Selecione um período de consolidação");
	    return false;
	}
	
	return true;
    }
    
    /**
     * Like each detail method below, this builds a modal detail frame bound to the current
     * consolidation and hands it to FrameConfig. The guard prevents opening it for a period that
     * has no id.
     */
    protected void detelharTransacoes() {
	if (!validaConsolidacaoSelecionada())
	    return;
	
	FrameConsolidacaoFinanceiraDetalhesTransacoes frame = 
		new FrameConsolidacaoFinanceiraDetalhesTransacoes(this, true, 
			    getConsolidacao());
	
	FrameConfig config = new FrameConfig(this, frame);
    }
    
    protected void detalharPagamentos() {
	if (!validaConsolidacaoSelecionada())
	    return;
	
	FrameConsolidacaoFinanceiraDetalhesPagamentos frame = 
		new FrameConsolidacaoFinanceiraDetalhesPagamentos(this, true, 
			    getConsolidacao());
	
	FrameConfig config = new FrameConfig(this, frame);
    }
    
    protected void detalharAcordos() {
	if (!validaConsolidacaoSelecionada())
	    return;
	
	FrameConsolidacaoFinanceiraDetalhesAcordosFinanceiros frame = 
		new FrameConsolidacaoFinanceiraDetalhesAcordosFinanceiros(this, true, 
			    getConsolidacao());
	
	FrameConfig config = new FrameConfig(this, frame);
    }
    
    protected void detalharCancelamentos() {
	 if (!validaConsolidacaoSelecionada())
		return;

	 FrameConsolidacaoFinanceiraDetalhesCancelamentos frame = 
		new FrameConsolidacaoFinanceiraDetalhesCancelamentos(this, 
			true, getConsolidacao());

	 FrameConfig config = new FrameConfig(this, frame);
    }
    
    protected void detalharBaixas() {
	if (!validaConsolidacaoSelecionada())
	    return;
	
	FrameConsolidacaoFinanceiraDetalhesBaixas frame = 
		new FrameConsolidacaoFinanceiraDetalhesBaixas(this, true, 
			    getConsolidacao());
	
	FrameConfig config = new FrameConfig(this, frame);
    }
    
    protected void detalharFechamentosCaixa() {
	if (!validaConsolidacaoSelecionada())
	    return;
	
	FrameConsolidacaoFinanceiraFechamentosCaixas frame = 
		new FrameConsolidacaoFinanceiraFechamentosCaixas(this, true, 
			    getConsolidacao());
	
	FrameConfig config = new FrameConfig(this, frame);
    }
    
    protected void detalharTransferencias() {
	if (!validaConsolidacaoSelecionada())
	    return;
	
	FrameConsolidacaoFinanceiraTransferenciasCaixas frame = 
		new FrameConsolidacaoFinanceiraTransferenciasCaixas(
			    this, true, 
			    getConsolidacao());
	
	FrameConfig config = new FrameConfig(this, frame);
    }
    
    /**
     * Resets the seven summary labels only; the history table is left as it is.
     */
    public void clearAll() {
	lbTransacoes.clear();
	
	lbAcordos.clear();
	lbBaixas.clear();
	lbCancelamentos.clear();
	lbPagamentos.clear();
	lbTransferencias.clear();
	
	lbFechamentosCaixa.clear();
    }
}
