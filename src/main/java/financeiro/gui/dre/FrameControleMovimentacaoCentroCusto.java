/*
 * Swing search screen that lists financial movement records (MovimentacaoTransacao) so cost
 * centres can be assigned, removed, re-apportioned or reprocessed in bulk. The user fills the
 * filter panel built in initComponents. pesquisar validates the dates, runs
 * MovimentacaoManager.findMovimentacaoTransacao inside a Loader, stores the list in the inherited
 * dados field and hands it to the table on the event thread. Each bulk action reads the table's
 * selected rows and calls a MovimentacaoManager operation with the session organisation and user.
 * Each ends by rerunning pesquisar, directly or through a callback, so the table shows the server
 * state again. The four batch operations are public static, so another window can run them with
 * its own owner, selection and callback.
 */
package financeiro.gui.dre;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.consultas.FrameConsultaCentroCusto;
import financeiro.gui.consultas.FrameConsultaRateioPlanoConta;
import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaFullLov;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.Rateio;
import financeiro.persistencia.tables.RecebimentoCartaoParcela;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.dre.MovimentacaoInconsistencia;
import financeiro.persistencia.tables.dre.MovimentacaoTransacao;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * <p><b>FrameControleMovimentacaoCentroCusto</b> DESCRIPTION: Tela para controle de registros de movimentação para atribuição de centro de custo</p>
 */
@Permissao(type = "FORM", value = "controle.movimentacao.centro.custo")
public class FrameControleMovimentacaoCentroCusto extends FramePesquisa {
    protected boolean editarValores = false;
    
    /**
     * Action buttons created in initComponents and placed in panelSouth; the visibility of
     * btEditarCentroCusto also decides whether a double-click on the table opens the rateio
     * editor.
     */
    protected Botao btEditarCentroCusto;
    protected Botao btProcessarDados;
    protected Botao btVisualizarFinanceiro;
    protected Botao btRemoverDadosProcessados;
    
    /**
     * The vencimento and pagamento ranges are the date filters that validaCampos checks and
     * pesquisar sends to the search; the month-span limit is computed from the vencimento pair
     * only.
     */
    protected SQLData tfVencimentoInicio;
    protected SQLData tfVencimentoFim;
    protected SQLData tfPagamentoInicio;
    protected SQLData tfPagamentoFim;
    protected SQLData tfCompetenciaInicio;
    protected SQLData tfCompetenciaFim;
    
    protected PerfilLov tfPerfil;
    /**
     * The movement type combo holds Transacao.RECEITA or Transacao.DESPESA, and the two checkboxes
     * below are passed unchanged as boolean filters to findMovimentacaoTransacao.
     */
    protected Combo tfTipoMovimentacao;
    protected Check tfSomenteInconsistencias;
    protected Check tfSomenteNaoProcessados;
    
    protected PlanoContaFullLov tfPlanoConta;
    protected CentroCustoLov tfCentroCusto;
    /**
     * tfLimite is parsed as an Integer in pesquisar and falls back to 1000 rows when its value
     * cannot be parsed; tfTipoParcela's value is sent as the parcel-type filter.
     */
    protected Combo tfLimite;
    protected Combo tfTipoParcela;

    protected ComboBoxOrg tfOrg;
    
    /**
     * Popup button that groups the four batch actions; every entry passes the current selection
     * and refreshes the table when the action completes.
     */
    protected ButtonPopUp btCalc;
    
    protected Label lbBuscar;
    protected Label lbTipoMov;
    protected Label lbOrg;
    protected Label lbPerfil;
    protected Label lbPlanoConta;
    protected Label lbCentroCusto;
    protected Label lbVectoInicio;
    protected Label lbVectoFim;
    protected Label lbPagtoInicio;
    protected Label lbPagtoFim;
    protected Label lbCompetenciaInicio;
    protected Label lbCompetenciaFim;
    protected Label lbTipoParcela;

    /**
     * The owner and modal flag go straight to FramePesquisa; no component is created here, because
     * all widgets are built in initComponents.
     */
    public FrameControleMovimentacaoCentroCusto(Window owner, boolean modal) {
        super(owner, modal);
    }
    
    /**
     * Instance entry point for the batch cost-centre assignment. It passes the rows selected at
     * click time and a callback that reruns pesquisar, so the table reloads after the loader's
     * finish.
     */
    private void actionAdicionarCentroCustoEmLote() {
        actionAdicionarCentroCustoEmLote(this, table.getSelectedItens(), new IResultConsulta() {
            @Override
            public void resultConsulta(Object object) {
                pesquisar();
            }
        });
    }
    
    /**
     * Preferred size of the result table in pixels, 750 wide by 300 high.
     */
    protected Dimension getTablePreferedSize() {
        return new Dimension(750, 300);
    }
    
    /**
     * Exibe a consulta de centros de custo e adiciona o centro de custo selecionado as movimentacoes informadas
     * @param owner
     * @param movs
     * @param result
     */
    public static void actionAdicionarCentroCustoEmLote(Window owner, final ArrayList<MovimentacaoTransacao> movs, final IResultConsulta result) {
        // An empty selection only shows the informational message below; no consulta dialog is
        // opened and no server call is made.
        if (!Validate.isEmpty(movs)) {
            // The consulta is set up before display: only ATIVO cost centres are listed, one row
            // can be chosen, upper-level nodes cannot be picked, and the search runs at once so
            // the list is filled when the dialog appears.
            FrameConsultaCentroCusto fc = new FrameConsultaCentroCusto(owner, true);
            fc.setStatus("ATIVO");
            fc.setMultipleSelection(false);
            fc.setPermiteSelecionarNivelSuperior(false);
            fc.getFramePesquisa().pesquisar();
            fc.getFramePesquisa().getTable().isSingleSelection();
            new FrameConfig(owner, fc);
            // The selection is read as soon as FrameConfig returns. The consulta was built modal,
            // so at this point the user has either chosen a row or closed the dialog without one.
            final CentroCusto centro = (CentroCusto) fc.getSelectedObject();
            // A closed dialog or a centre without an id leads to the message in the else branch
            // instead of a Loader.
            if (centro != null && centro.getIdCentroCusto() != null) {
                Loader loader = new Loader(owner) {
                    @Override
                    public void executaAtividade(Object obj) throws GuiException {
                        try {
                            // Only transaction ids are sent, copied in selection order; repeated
                            // ids are not removed.
                            ArrayList<Integer> ids = new ArrayList<Integer>();
                            for (MovimentacaoTransacao mov : movs) {
                                ids.add(mov.getIdTransacao());
                            }
                            MovimentacaoManager om = with(MovimentacaoManager.class);
                            // addCentroCusto3 gets the chosen centre id, the id list and the
                            // session organisation and user; remote and persistence failures are
                            // both printed and wrapped in GuiException for the Loader to report.
                            om.addCentroCusto3(centro.getIdCentroCusto(), ids, Session.getOrganizacao(), Session.getUsuario());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            throw new GuiException(e);
                        } catch (GenericException e) {
                            e.printStackTrace();
                            throw new GuiException(e);
                        }
                    }

                    @Override
                    public String getStringItem(Object item, int index) {
                        return "Adicionando Centro de Custo...";
                    }

                    public String getMessagesTermino() {
                        return null;
                    }
                    
                    @Override
                    public void finish() {
                        if (result != null) {
                            result.resultConsulta(null);
                        }
                    }
                };
                loader.execute();                    
            } else {
            	MessagesDialog.informMessage(owner,"Selecione um Centro de Custo para ser adicionado.");
            }
        } else {
            MessagesDialog.informMessage(owner,"Selecione um ou mais registros de movimentação.");
        }
    }
    
    @Override
    public void initComponents() {
        // The FramePesquisa setup runs first, before anything here touches the inherited table,
        // tfSearch, panelSearch, panelSouth or btBuscar.
        super.initComponents();
        this.btCalc = new ButtonPopUp(this, "Calc");
        // Each menu entry reads table.getSelectedItens() when clicked, not when the menu is built,
        // and hands over a callback that reruns pesquisar.
        this.btCalc.addMenuItem("Adicionar Centro de Custo - Em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionAdicionarCentroCustoEmLote();
			}
        });
        // Removal goes through removerCentrosCustoEmLote, which asks for confirmation before any
        // server call.
        this.btCalc.addMenuItem("Remover Centro de Custo - Em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameControleMovimentacaoCentroCusto.removerCentrosCustoEmLote(FrameControleMovimentacaoCentroCusto.this, table.getSelectedItens(), new IResultConsulta() {
					public void resultConsulta(Object object) {
						pesquisar();
					}
				});
			}
        });
        // The rateio picker and the apply call both happen inside aplicarRateioEmLote's Loader
        // task.
        this.btCalc.addMenuItem("Aplicar Rateio - Em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameControleMovimentacaoCentroCusto.aplicarRateioEmLote(FrameControleMovimentacaoCentroCusto.this, table.getSelectedItens(), new IResultConsulta() {
					public void resultConsulta(Object object) {
						pesquisar();
					}
				});
			}
        });
        // Plan change first loads the distinct source planos of the selected transactions, then
        // opens the batch-change form.
        this.btCalc.addMenuItem("Alterar Plano de Conta - Em Lote", null, null, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameControleMovimentacaoCentroCusto.alterarPlanoContaEmLote(FrameControleMovimentacaoCentroCusto.this, table.getSelectedItens(), new IResultConsulta() {
					public void resultConsulta(Object object) {
						pesquisar();
					}
				});
			}
        });
        this.btCalc.setPreferredSize(new Dimension(70, 25));
        
        initTelaInfo("Controle de Movimentação por Centro de Custo", "...", "movimentacao_centro_custo_40.png");

        this.btVisualizarFinanceiro = new Botao(this, "Visualizar Financeiro", null, 'F', "cadastro.financeiro.pagador");
        this.btEditarCentroCusto = new Botao(this, "Editar Centros de Custo", null, 'E', "cadastro.edicao.rateio.centro.custo");
        this.btProcessarDados = new Botao(this, "Processar Dados", null, 'P', "controle.movimentacao.processar.dados");
        this.btRemoverDadosProcessados = new Botao(this, "Remover Dados Processados", null, 'R', "controle.movimentacao.processar.dados");
        this.tfSearch.setPreferredSize(250, 24);
        this.tfPerfil = new PerfilLov();
        this.tfVencimentoInicio = new SQLData();
        this.tfVencimentoFim = new SQLData();
        this.tfPagamentoInicio = new SQLData();
        this.tfPagamentoFim = new SQLData();
        this.tfPlanoConta = new PlanoContaFullLov();
        this.tfPerfil = new PerfilLov();
        this.tfTipoMovimentacao = new Combo();
        this.tfLimite = new Combo();
        this.tfSomenteInconsistencias = new Check("Listar somente inconsistências");
        this.tfCentroCusto = new CentroCustoLov();
        this.tfTipoParcela = new Combo();
        this.tfTipoParcela.setItens("TODOS,-- Todos --; ,Normal;REEMBOLSO_CONVENIO,RC - Reemb. Convênio");
        this.tfSomenteNaoProcessados = new Check("Listar somente não processados");
        this.tfOrg = new ComboBoxOrg(true);
        
        // These values are the same Transacao constants that the "+/-" column renderer compares
        // against to pick its colour.
        tfTipoMovimentacao.setItens(
                Transacao.RECEITA + ",Receitas;" + 
                Transacao.DESPESA + ",Despesas");
        
        this.tfPerfil.hideEditButton();
        this.tfPerfil.setPreferredSize(300, 23);
        this.tfOrg.setPreferredSize(new Dimension(150, 23));
        
        this.lbBuscar = new Label("Buscar:");
        this.lbTipoMov = new Label("Tipo Mov.:");
        this.lbOrg = new Label("Org:");
        this.lbPerfil = new Label("Perfil:");
        this.lbPlanoConta = new Label("Plano de Conta:");
        this.lbCentroCusto = new Label("Centro de Custo:");
        this.lbVectoInicio = new Label("Vecto. de:");
        this.lbVectoFim = new Label("Até:");
        this.lbPagtoInicio = new Label("Pagto. de:");
        this.lbPagtoFim = new Label("Até:");
        this.lbTipoParcela = new Label("Tipo Parc.:");

        // The search panel is a grid: row 0 holds text search, movement type and org; rows 2 to 4
        // pair a lookup in column 1 with date or parcel filters in columns 2 to 5; row 5 holds the
        // two checkboxes; the search button sits at column 10 of row 3.
        panelSearch.add(lbBuscar, label().line(0).col(0));
        panelSearch.add(tfSearch, grid().line(0).col(1).fill());
        
        panelSearch.add(lbTipoMov, label().line(0).col(2));
        panelSearch.add(tfTipoMovimentacao, grid().line(0).col(3).fill());
        
        panelSearch.add(lbOrg, label().line(0).col(4));
        panelSearch.add(tfOrg, grid().line(0).col(5).west());
        
        panelSearch.add(lbPerfil, label().line(2).col(0));
        panelSearch.add(tfPerfil, grid().line(2).col(1).fill());
        
        panelSearch.add(lbPlanoConta, label().line(3).col(0));
        panelSearch.add(tfPlanoConta, grid().line(3).col(1).fill());
        
        panelSearch.add(lbCentroCusto, label().line(4).col(0));
        panelSearch.add(tfCentroCusto, grid().line(4).col(1).fill());
        
        panelSearch.add(lbTipoParcela, label().line(4).col(2));
        panelSearch.add(tfTipoParcela, grid().line(4).col(3).width(3).west());
        
        panelSearch.add(lbVectoInicio, label().line(2).col(2));
        panelSearch.add(tfVencimentoInicio, grid().line(2).col(3));
        
        panelSearch.add(lbVectoFim, label().line(2).col(4));
        panelSearch.add(tfVencimentoFim, grid().line(2).col(5).west());
        
        panelSearch.add(lbPagtoInicio, label().line(3).col(2));
        panelSearch.add(tfPagamentoInicio, grid().line(3).col(3));
        
        panelSearch.add(lbPagtoFim, label().line(3).col(4));
        panelSearch.add(tfPagamentoFim, grid().line(3).col(5).west());
        
        panelSearch.add(tfSomenteInconsistencias, grid().line(5).col(3).width(3).fill());
        panelSearch.add(tfSomenteNaoProcessados, grid().line(5).col(1).fill());

        panelSearch.add(btBuscar, grid().line(3).col(10));
        
        // A double-click opens the rateio editor only while btEditarCentroCusto is visible, so the
        // shortcut follows the same visibility as the button.
        table.addMouse2Click(new IChangeSelection() {
            @Override
            public void onChangeSelection() {
                if (btEditarCentroCusto.isVisible()) {
                    editarCentroCusto();
                }
            }
        });
        
        btVisualizarFinanceiro.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                visualizarFinanceiroPagador();
            }
        });
        
        btEditarCentroCusto.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                editarCentroCusto();
            }
        });
        
        // Processing and removal of processed data both act on the current selection and rerun
        // pesquisar in their loader's finish.
        btProcessarDados.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                processarDados();
            }
        });

        btRemoverDadosProcessados.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                removerDadosProcessados();
            }
        });

        btVisualizarFinanceiro.setPreferredSize(new Dimension(150, 24));
        btEditarCentroCusto.setPreferredSize(new Dimension(150, 24));
        btProcessarDados.setPreferredSize(new Dimension(120, 24));
        btRemoverDadosProcessados.setPreferredSize(new Dimension(170, 24));
        panelSouth.add(btEditarCentroCusto);
        panelSouth.add(btVisualizarFinanceiro);
        panelSouth.add(btProcessarDados);
        panelSouth.add(btRemoverDadosProcessados);
        panelSouth.add(this.btCalc);
        // This later call, 60 by 24, replaces the 70 by 25 size set on btCalc earlier.
        this.btCalc.setPreferredSize(new Dimension(60, 24));
        panelSouth.setVisible(true);
        
        // Footer totals add up the "valor" and "valorCentroCusto" properties and use the same
        // titles as the columns defined in getColumnsConfig.
        table.addTotalColumn("Valor", new TotalColumnSoma("valor"));
        table.addTotalColumn("Total Rateio", new TotalColumnSoma("valorCentroCusto"));
    }
    
    /**
     * Abre uma tela de consulta de rateio dos planos de conta das movimentacoes e aplica o rateio selecionado a essas movimentacoes
     * @param owner
     * @param movs
     * @param result
     */
    public static void aplicarRateioEmLote(final Window owner, final ArrayList<MovimentacaoTransacao> movs, final IResultConsulta result) {
        // An empty selection only shows a message. Otherwise the item lookup, the picker and the
        // apply call all run in one Loader task, and nothing is applied unless a rateio is chosen.
        if (!Validate.isEmpty(movs)) {
            Loader loader = new Loader(owner) {
                public void executaAtividade(Object obj) throws GuiException {
                    try {
                        // Builds the comma-separated transaction ids from the idTransacao
                        // property, used inside the SQL in-clause below.
                        String idsTransacao = StringUtil.commafyIds(movs, "idTransacao");
                        String idsPlanoConta = "";
                        ArrayList<TransacaoItem> itens = new ArrayList<TransacaoItem>();
                        try {
                            // Loads every TransacaoItem of the selected transactions through a raw
                            // where clause over alias ti, to learn which planos de conta they use.
                            itens = FramePesquisa.with().findByOthersFields(
                                    new TransacaoItem(), 
                                    Session.getUsuario(), 
                                    " ti.id_transacao in (" + idsTransacao + ") ", 
                                    "", null);
                            // If this lookup fails, the error is only printed and the picker is
                            // still opened with idsPlanoConta at its initial value.
                            idsPlanoConta = StringUtil.commafyIds(itens, "idPlanoConta");
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        } catch (GenericException e1) {
                            e1.printStackTrace();
                        }
                        
                        // The rateio picker is opened on the Swing event thread, after the item lookup.
                        Rateio rateio = FrameConsultaRateioPlanoConta.escolher(owner, idsPlanoConta);
                        // Closing the picker without a choice gives null and skips the manager
                        // call, but finish still runs the callback, so the table reloads either
                        // way.
                        if (rateio != null) {
                            MovimentacaoManager om = with(MovimentacaoManager.class);
                            // The whole selected list is sent, not just its ids, together with the
                            // session organisation and user.
                            om.aplicarRateioCentroCusto(rateio, movs, Session.getOrganizacao(), Session.getUsuario());
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        throw new GuiException(e);
                    } catch (GenericException e) {
                        e.printStackTrace();
                        throw new GuiException(e);
                    }
                }
                
                public String getStringItem(Object item, int index) {
                    return "Aplicando Rateio Em Lote...";
                }
                
                public String getMessagesTermino() {
                    return null;
                }
                
                // The Loader's own finish runs before the caller's callback.
                public void finish() {
                    super.finish();
                    if (result != null) {
                        result.resultConsulta(null);
                    }
                }
            };
            loader.execute();                    
        } else {
        	MessagesDialog.informMessage(owner,"Selecione um ou mais registros de movimentação.");
        }
    }
    
    /**
     * Abre uma tela para alteracao em lote do plano de conta das movimentacoes, a partir dos planos de conta de origem
     * @param owner
     * @param movs
     * @param result
     */
    public static void alterarPlanoContaEmLote(final Window owner, final ArrayList<MovimentacaoTransacao> movs, final IResultConsulta result ) {
        // An empty selection only shows a message. Otherwise this action runs on the calling
        // thread without a Loader, so the plano lookup blocks until findDistinctPlanosByTransacoes
        // returns.
        if (!Validate.isEmpty(movs)) {

            ArrayList<PlanoConta> planosOrigem = new ArrayList<PlanoConta>();
            String idsTransacao = StringUtil.commafyIds(movs, "idTransacao");
            try {
	            MovimentacaoManager om = with(MovimentacaoManager.class);
	            // A failure prints the stack trace and returns with no message and no callback.
	            planosOrigem = om.findDistinctPlanosByTransacoes(idsTransacao, Session.getUsuario());
            } catch (RemoteException e1) {
                e1.printStackTrace();
                return;
            } catch (GenericException e1) {
                e1.printStackTrace();
                return;
            }

            // No source planos means there is nothing to change from, so the method stops with a
            // message before opening the form.
            if (Validate.isEmpty(planosOrigem)) {
            	MessagesDialog.informMessage(owner, "Não foi possível obter os planos de contas de origem");
            	return;
            }
            
            // The form receives the source planos and the same comma-separated id string built
            // from the selection.
            FrameCadastroAlterarPlanoContaLote fc = new FrameCadastroAlterarPlanoContaLote(owner, true, planosOrigem, idsTransacao);
            new FrameConfig(owner, fc);
            
            // The callback fires after FrameConfig returns, whether the user saved or cancelled in
            // the form, so the caller reloads in both cases.
            if (result != null) {
                result.resultConsulta(null);
            }
        } else {
        	MessagesDialog.informMessage(owner,"Selecione um ou mais registros de movimentação.");
        }
    }
    
    public static void removerCentrosCustoEmLote(Window owner, final ArrayList<MovimentacaoTransacao> movs, final IResultConsulta result) {
        // Two guards precede the server call: an empty selection shows a message, and answering no
        // to the confirmation ends the method with no Loader and no callback.
        if (!Validate.isEmpty(movs)) {
        	if (MessagesDialog.confirmMessageSimNao(owner, "Remover", "Deseja remover os centros de custo dos itens selecionados?")) {
                Loader loader = new Loader(owner) {
                    @Override
                    public void executaAtividade(Object obj) throws GuiException {
                        try {
                            MovimentacaoManager om = with(MovimentacaoManager.class);
                            // The whole selected list goes to removerCentroCusto with the session
                            // organisation and user; failures are printed and wrapped in
                            // GuiException.
                            om.removerCentroCusto(movs, Session.getOrganizacao(), Session.getUsuario());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            throw new GuiException(e);
                        } catch (GenericException e) {
                            e.printStackTrace();
                            throw new GuiException(e);
                        }
                    }
                    
                    @Override
                    public String getStringItem(Object item, int index) {
                        return "Removendo Centro de Custo...";
                    }
                    
                    public String getMessagesTermino() {
                        return null;
                    }
                    
                    @Override
                    public void finish() {
                        // The Loader's own finish runs first, then the callback, which for this
                        // screen reruns pesquisar.
                        super.finish();
                        if (result != null) {
                            result.resultConsulta(null);
                        }
                    }
                };
                loader.execute();                    
        	}
        } else {
        	MessagesDialog.informMessage(owner,"Selecione um ou mais registros de movimentação.");
        }
    }
    
    @Override
    public void setVisible(boolean arg0) {
        super.setVisible(arg0);
    }
    
    protected void calculaRateioUnicoCentroCusto() {
        
    }
    
    /**
     * Runs one manager call per selected row through a list Loader; after each row the table is
     * given dados again, and finish reruns pesquisar to load the updated flags.
     */
    protected void removerDadosProcessados() {
        final ArrayList<MovimentacaoTransacao> movs = table.getSelectedItens();
        
        // O loader chama executaAtividade uma vez para cada movimentacao selecionada
        Loader loader = new Loader(this, movs) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    MovimentacaoTransacao mov = (MovimentacaoTransacao) obj;
                    MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
                    // A RemoteException on one row is only printed, so executaAtividade returns
                    // normally for that row; a GenericException is rethrown as GuiException.
                    om.removerDadosProcessadosCentroCustoTransacao(mov.getIdTransacao(), Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                // Redraws the table from this.dados on the event thread; the list is the one from
                // the last search, so fresh values arrive only when finish reruns pesquisar.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        table.setDados(FrameControleMovimentacaoCentroCusto.this.dados);
                    }
                });
            }

            @Override
            public String getStringItem(Object item, int index) {
                // Progress text counts from one: with five selected rows, index 0 shows "Gravando
                // Dados 1 de 5".
                return "Gravando Dados " + (index + 1) + " de " + getDados().size();
            }

            public String getMessagesTermino() {
                return null;
            }

            @Override
            public void finish() {
                super.finish();
                pesquisar();
            }
        };
        loader.execute();
    }
    
    protected void processarDados() {
        // Only the rows selected now are processed; later changes to the selection do not affect
        // this run.
        final ArrayList<MovimentacaoTransacao> movs = table.getSelectedItens();
        
        // The scan stops at the first row whose dadosProcessados is 1: the user is asked once, No
        // cancels the whole batch, and Yes ends the scan. For rows unprocessed, processed,
        // processed, exactly one question is shown.
        for (MovimentacaoTransacao mov : movs) {
            if (mov.getDadosProcessados() != null && mov.getDadosProcessados() == 1) {
                if (!MessagesDialog.confirmMessageSimNao(this, "Processar Dados", "Existem transações que já foram processadas, Deseja realizar o processamento delas novamente?")) {
                    return;
                } else {
                    break;
                }
            }
        }
        
        // O loader chama executaAtividade uma vez para cada movimentacao selecionada
        Loader loader = new Loader(this, movs) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    MovimentacaoTransacao mov = (MovimentacaoTransacao) obj;
                    // Rows with inconsistencia equal to 1 are skipped without a message and
                    // without the table redraw. A value of 2 would get the amber highlight in the
                    // table but would still be processed here.
                    if (mov.getInconsistencia() != null && mov.getInconsistencia() == 1) {
                        return;
                    }
                    MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
                    // The status comes from getStatusProcessarDados, which is Transacao.ATIVO
                    // here.
                    om.processarDadosCentroCustoTransacao(mov.getIdTransacao(), getStatusProcessarDados(), Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        table.setDados(FrameControleMovimentacaoCentroCusto.this.dados);
                    }
                });
            }

            @Override
            public String getStringItem(Object item, int index) {
                // Same progress text as the removal loader: the third of four rows shows "Gravando
                // Dados 3 de 4".
                return "Gravando Dados " + (index + 1) + " de " + getDados().size();
            }

            public String getMessagesTermino() {
                return null;
            }

            @Override
            public void finish() {
                super.finish();
                pesquisar();
            }
        };
        loader.execute();
    }

    /**
     * Valida as datas informadas nos filtros da pesquisa
     */
    protected boolean validaCampos() {
        // At least one start date, vencimento or pagamento, and one end date are required; both
        // messages move focus to a vencimento field.
        if (tfVencimentoInicio.getValue() == null && tfPagamentoInicio.getValue() == null) {
        	MessagesDialog.informMessage(this, "Informe a data de vencimento/pagamento inicial");
            tfVencimentoInicio.requestFocusComponent();
            return false;
        }
        
        if (tfVencimentoFim.getValue() == null && tfPagamentoFim.getValue() == null) {
        	MessagesDialog.informMessage(this, "Informe a data de vencimento/pagamento final");
            tfVencimentoFim.requestFocusComponent();
            return false;
        }
        
        // The span is taken from the vencimento fields alone, even when the user filled only the
        // pagamento range.
        int meses = DateUtil.diferencaMeses(tfVencimentoInicio.getValue(), tfVencimentoFim.getValue());
        
        boolean naoLimitarMeses = PermissoesController.getInstance().validaPermissao(this, "controle.movimentacao.centro.custo.nao.limitar.meses");
        
        // Two exemptions reset the span to zero: the permission
        // controle.movimentacao.centro.custo.nao.limitar.meses, or any selected perfil.
        if (naoLimitarMeses) {
            meses = 0;
        }
        
        if (tfPerfil.getValue() != null) {
            meses = 0;
        }
        
        // Only spans above three months are refused: a diferencaMeses result of 3 passes, a result
        // of 4 shows the message and keeps the search from running.
        if (meses > 3) {
        	MessagesDialog.informMessage(this, "Não é possível informar um periodo superior a 3 meses para data de vencimento");
            tfVencimentoFim.requestFocusComponent();
            return false;
        }
        return true;
    }
    
    public void pesquisar() {
        // Failed validation stops the search before any Loader is created, so the table keeps its
        // previous rows.
        if (!validaCampos()) {
            return;
        }
        
        Loader loader = new Loader(this) {
            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
                    
                    // A new Perfil and PlanoConta are built on every search; with no filter chosen
                    // they stay empty, otherwise only the perfil id or the plano indice is copied
                    // from the lookup, so the plano filter goes by indice, not by id.
                    Perfil perfil = new Perfil();
                    if (tfPerfil.getValue() != null) {
                        perfil.setIdPerfil(tfPerfil.getObject().getIdPerfil());
                    }
                    PlanoConta pc = new PlanoConta();
                    if (tfPlanoConta.getValue() != null) {
                        pc.setIndice(tfPlanoConta.getObject().getIndice());
                    }
                    // The cost centre is passed as the lookup returns it, unlike perfil and plano,
                    // which are rebuilt.
                    CentroCusto cc = tfCentroCusto.getObject();
                    // The row limit defaults to 1000; an empty or non-numeric tfLimite value makes
                    // the Integer constructor throw, and the empty catch keeps the default.
                    Integer limite = 1000;
                    try {
                        limite = new Integer(tfLimite.getValue());
                    } catch (Exception e) {}
                    
                    // idOrg stays null unless the chosen Org has an id; the search also receives
                    // the session client id, Transacao.ATIVO as status, and the two checkbox
                    // states.
                    Integer idOrg = null;
                    Org org = tfOrg.getObject();
                    if (org != null && org.getId_org() != null) {
                        idOrg = org.getId_org();
                    }
                    
                    // The result is stored in this.dados from the loader's executaAtividade, and
                    // the table is only filled through invokeLater. A failure aborts the loader
                    // before the table update.
                    FrameControleMovimentacaoCentroCusto.this.dados = om.findMovimentacaoTransacao(perfil, tfSearch.getValue().trim(), 
                                                         tfVencimentoInicio.getValue(), tfVencimentoFim.getValue(), 
                                                         tfPagamentoInicio.getValue(), tfPagamentoFim.getValue(),
                                                         null, null,
                                                         pc, cc,
                                                         tfSomenteInconsistencias.isSelected(),
                                                         tfSomenteNaoProcessados.isSelected(), 
                                                         tfTipoMovimentacao.getValue(),
                                                         Transacao.ATIVO,
                                                         tfTipoParcela.getValue(),
                                                         Session.getOrganizacao().getIdCliente(), idOrg,
                                                         limite, null,
                                                         Session.getUsuario());
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        table.setDados(FrameControleMovimentacaoCentroCusto.this.dados);
                    }
                });
            }

            @Override
            public String getStringItem(Object item, int index) {
                return "Pesquisando...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };
        loader.execute();
    }

    /**
     * @return String, a variável QUERY do script SQL principal.
     */
    protected String getQuery() {
        // Takes RecebimentoCartaoParcela's select and cuts everything from the first lowercase
        // "group by" to the end: "select ... where x group by a" becomes "select ... where x ".
        // The text must contain "group by" in lowercase, or indexOf gives -1 and substring throws.
        String query = new RecebimentoCartaoParcela().toSelect();
        String group = query.substring(query.indexOf("group by"), query.length());
        query = query.replace(group, "");
        return query;
    }

    /**
     * @return String, a variável WHERE do script SQL principal.
     */
    protected String getWhere() {
        return "";
    }

    /**
     * @return Cheque, uma instancia em branco.
     */
    protected Cheque newInstanceClass() {
        return new Cheque();
    }

    /**
     * @return Integer, a variável LIMIT do script SQL principal.
     */
    protected Integer getLimit() {
        return null;
    }

    /**
     * @return Class, a classe Java correspondente à essa tabela.
     */
    protected Class getClasse() {
        return RecebimentoCartaoParcela.class;
    }

    /**
     * @return String, a variável GROUPBY default do script SQL principal.
     */
    protected String getGroupByDefault() {
        return "";
    }

    /**
     * @return String, a variável ORDER BY default do script SQL principal.
     */
    protected String getOrderByDefault() {
        return "";
    }

    /**
     * @return String[], os campos do Script SQL que serão marcados com o %TERMO% da busca.
     */
    protected String[] getFieldsSearch() {
        // Empty: the text search here is done by passing tfSearch to findMovimentacaoTransacao in
        // pesquisar.
        return new String[] {};
    }
    
    /**
     * @return ArrayList<CellConfig>, as colunas da tabela de Pesquisa com titulo, campo e largura.
     */
    public ArrayList<CellConfig> getColumnsConfig() {
        // Titles are matched by name in updateRenderers and in the footer totals, so renaming
        // "+/-", "Valor", "Total Rateio" or "Situação" drops that column's renderer or total; the
        // second argument is the MovimentacaoTransacao property shown.
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("+/-", "operacaoTransacao", 40));
        columns.add(new CellConfig("Código", "idTransacao", 60));
        columns.add(new CellConfig("Titular", "nome", 150));
        columns.add(new CellConfig("Descrição", "item", 150));
        columns.add(new CellConfig("Parc.", "numeroParcela", 50));
        columns.add(new CellConfig("Valor", "valor", 80));
        columns.add(new CellConfig("Total Rateio", "valorCentroCusto", 80));
        columns.add(new CellConfig("Data Vencimento", "dataVencimento", 120));
        columns.add(new CellConfig("Data Competência", "dataCompetencia", 120));
        columns.add(new CellConfig("Data Liquidação", "dataLiquidacao", 120));
        columns.add(new CellConfig("Situação", "situacao", 120));
        columns.add(new CellConfig("Plano de Conta", "planoConta", 150));
        columns.add(new CellConfig("Org", "organizacao", 50));
        columns.add(new CellConfig("Processado?", "isDadosProcessados", 60));
        return columns;
    }
    
    public void updateFilters() {
    }
    
    @Override
    public void updateRenderers() {
        // Renderers are attached only for titles the table model reports, so getColumn is never
        // called for a column that is not configured.
        ArrayList<String> cols = new ArrayList<String>();
        cols.addAll(Arrays.asList(table.getModelBase().getColumns()));

        if (cols.contains("+/-")) {
            table.getColumn("+/-").setCellRenderer(new ColumnRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // The value is cast to String and set as text before the base renderer runs;
                    // every cell gets a bold 16-point font, RECEITA is blue, DESPESA red, and any
                    // other string black.
                    setText((String) value);
                    Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    comp.setFont(new Font("SansSerif", Font.BOLD, 16));
                    if (value != null && value instanceof String) {
                        if (Transacao.RECEITA.equals((String) value)) {
                            comp.setForeground(Color.BLUE);
                        } else if (Transacao.DESPESA.equals((String) value)) {
                            comp.setForeground(Color.RED);
                        } else {
                            comp.setForeground(Color.BLACK);
                        }
                    }
                    return comp;
                }
            });
        }

        ColumnRenderer rendererValor = new ColumnRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
                // The cell's row index is used directly on the table's dados list to fetch the
                // MovimentacaoTransacao behind it.
                MovimentacaoTransacao mt = (MovimentacaoTransacao) ((TableBase) t).getDados().get(row);
                if (mt != null) {
                    // Any inconsistencia above zero paints the cell amber (255, 224, 128); zero,
                    // null or no row object gives a white background.
                    if (mt.getInconsistencia() != null && mt.getInconsistencia() > 0) {
                        comp.setBackground(new Color(255, 224, 128));
                    } else {
                        comp.setBackground(Color.WHITE);
                    }
                } else {
                    comp.setBackground(Color.WHITE);
                }
                return comp;
            }
        };
        
        // One renderer instance serves both the Valor and Total Rateio columns, so both highlight
        // the same rows.
        if (cols.contains("Valor")) {
            table.getColumn("Valor").setCellRenderer(rendererValor);
        }
        if (cols.contains("Total Rateio")) {
            table.getColumn("Total Rateio").setCellRenderer(rendererValor);
        }
        
        if (cols.contains("Situação")) {
            table.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
        }
    }
    
    protected void visualizarFinanceiroPagador() {
        // Acts only when getOnlySelectedItem returns a row that has an idPerfil; otherwise it
        // returns with no message.
        MovimentacaoTransacao parc = (MovimentacaoTransacao) table.getOnlySelectedItem();
        if (parc != null && parc.getIdPerfil() != null) {
            Perfil perfil = new Perfil();
            perfil.setIdPerfil(parc.getIdPerfil());
            try {
                ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
                // The full Perfil is reloaded by primary key before the pagador form opens
                // non-modally; failures are only printed.
                perfil = om.findByPrimaryKey(perfil, Session.getUsuario());
                FrameCadastroFinanceiroPagador fc = new FrameCadastroFinanceiroPagador(this, false, perfil);
                new FrameConfig(this, fc);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        } else {
            return;
        }
    }
    
    protected void editarCentroCusto() {
        // Reloads the Transacao by id and opens the rateio editor modally; nothing here refreshes
        // the table afterwards, so changes appear after the next search.
        MovimentacaoTransacao mov = (MovimentacaoTransacao) table.getOnlySelectedItem();
        if (mov != null) {
            Transacao transacao = new Transacao();
            transacao.setIdTransacao(mov.getIdTransacao());
            try {
                transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
                if (transacao != null) {
                    FrameCadastroEdicaoRateioCentroCusto fc = new FrameCadastroEdicaoRateioCentroCusto(this, true, transacao);
                    new FrameConfig(this, fc);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }
    }
    
    protected void verificarInconsistencias() {
        try {
            MovimentacaoManager mm = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
            // Each inconsistency becomes one line made of "* ", its quantity and its reason, so a
            // qtd of 12 gives a line starting "* 12 ". The user is then asked whether to adjust
            // them all.
            ArrayList<MovimentacaoInconsistencia> inconsistencias = mm.findInconsistenciasMovimentacaoCentroCusto(Session.getUsuario());
            if (inconsistencias != null && inconsistencias.size() > 0) {
                String incons = "";
                for (MovimentacaoInconsistencia mi : inconsistencias) {
                    incons += "* " + mi.getQtd() + " " + mi.getMotivo() + "\n";
                }
                if (MessagesDialog.confirmMessageSimNao(this, "Inconsistências", "Foram detectadas algumas inconsistências nos registros de movimentação:\n\n" + incons + "\nDeseja que o sistema ajuste estas inconsistências agora?")) {
                    // Adjustment runs in a Loader whose errors are only printed, and no search
                    // follows it.
                    Loader loader = new Loader(this) {
                        public String getStringItem(Object obj, int ind) {
                            return "Ajustando dados de movimentação...";
                        }
                        public void executaAtividade(Object obj) {
                            try {
                                MovimentacaoManager mm = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
                                mm.ajustarInconsistenciasMovimentacao(Session.getUsuario());
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (GenericException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    loader.execute();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (GenericException e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Status sent to processarDadosCentroCustoTransacao for every processed row; being public and
     * non-final, a subclass can return another status.
     */
    public String getStatusProcessarDados() {
        return Transacao.ATIVO;
    }
}
