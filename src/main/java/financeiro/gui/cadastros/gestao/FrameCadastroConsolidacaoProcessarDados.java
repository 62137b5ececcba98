/*
 * Searches transactions through MovimentacaoManager.findMovimentacaoTransacao, reusing the
 * parent's filter fields and adding a consolidação selector and a competência range.
 * initComponents lays the inherited labels and fields out again in panelSearch's grid. pesquisar
 * first checks validaCampos, then builds the filter objects from the fields inside a Loader and
 * fills the table on the Swing event thread. A search needs either a consolidação or a complete
 * vencimento or pagamento date range.
 */
package financeiro.gui.cadastros.gestao;

import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.gui.components.panel.PanelConsolidacaoFinanceira;
import financeiro.gui.dre.FrameControleMovimentacaoCentroCusto;
import financeiro.manager.MovimentacaoManager;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.PlanoConta;

import java.awt.Window;
import java.rmi.RemoteException;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "consolidacao.financeira.processar.dados")
public class FrameCadastroConsolidacaoProcessarDados extends FrameControleMovimentacaoCentroCusto {

    /**
     * Consolidação selector; its getConsolidacao value is sent as a query filter and also makes
     * the date ranges optional in validaCampos.
     */
    protected PanelConsolidacaoFinanceira tfConsolidacao;

    public FrameCadastroConsolidacaoProcessarDados(Window window, boolean modal) {
        super(window, modal);
    }

    public void initComponents() {
        super.initComponents();
        initTelaInfo("Consolidação Financeira - Processar Dados", "...",
                "movimentacao_centro_custo_40.png");
        tfConsolidacao = new PanelConsolidacaoFinanceira(this);
        // The panel's own caption is hidden because panelSearch puts a separate Consolidação:
        // label beside it.
        tfConsolidacao.getLbConsolidacao().setVisible(false);
        tfConsolidacao.initMesAtual();

        // Replaces the inherited competência fields and labels with fresh instances before they go
        // into the grid; pesquisar reads these same instances.
        this.tfCompetenciaInicio = new SQLData();
        this.tfCompetenciaFim = new SQLData();
        this.lbCompetenciaInicio = new Label("Comp. de:");
        this.lbCompetenciaFim = new Label("Até:");

        // Grid: row 0 holds the consolidação, and row 1 holds the search text, tipo de
        // movimentação and org. Rows 3 to 5 pair perfil, plano and centro de custo in column 1
        // with the vencimento, pagamento and competência ranges in columns 3 and 5. Row 6 holds
        // tipo de parcela and the button, row 7 the two selection options, and row 2 stays empty.
        panelSearch.add(new Label("Consolidação:"), label().line(0).col(0));
        panelSearch.add(this.tfConsolidacao, grid().line(0).col(1).fill());

        panelSearch.add(lbBuscar, label().line(1).col(0));
        panelSearch.add(tfSearch, grid().line(1).col(1).fill());
        panelSearch.add(lbTipoMov, label().line(1).col(2));
        panelSearch.add(tfTipoMovimentacao, grid().line(1).col(3).fill());
        panelSearch.add(lbOrg, label().line(1).col(4));
        panelSearch.add(tfOrg, grid().line(1).col(5).west());

        panelSearch.add(lbPerfil, label().line(3).col(0));
        panelSearch.add(tfPerfil, grid().line(3).col(1).fill());

        panelSearch.add(lbPlanoConta, label().line(4).col(0));
        panelSearch.add(tfPlanoConta, grid().line(4).col(1).fill());

        panelSearch.add(lbCentroCusto, label().line(5).col(0));
        panelSearch.add(tfCentroCusto, grid().line(5).col(1).fill());

        panelSearch.add(lbTipoParcela, label().line(6).col(2));
        panelSearch.add(tfTipoParcela, grid().line(6).col(3));

        panelSearch.add(lbVectoInicio, label().line(3).col(2));
        panelSearch.add(tfVencimentoInicio, grid().line(3).col(3).fill());
        panelSearch.add(lbVectoFim, label().line(3).col(4));
        panelSearch.add(tfVencimentoFim, grid().line(3).col(5).fill());
        panelSearch.add(lbPagtoInicio, label().line(4).col(2));
        panelSearch.add(tfPagamentoInicio, grid().line(4).col(3).fill());
        panelSearch.add(lbPagtoFim, label().line(4).col(4));
        panelSearch.add(tfPagamentoFim, grid().line(4).col(5).fill());
        panelSearch.add(lbCompetenciaInicio, label().line(5).col(2));
        panelSearch.add(tfCompetenciaInicio, grid().line(5).col(3).fill());
        panelSearch.add(lbCompetenciaFim, label().line(5).col(4));
        panelSearch.add(tfCompetenciaFim, grid().line(5).col(5).fill());

        panelSearch.add(tfSomenteInconsistencias, grid().line(7).col(3).width(3).fill());
        panelSearch.add(tfSomenteNaoProcessados, grid().line(7).col(1).fill());

        // Placed at column 10, beyond the six columns the filter fields use.
        panelSearch.add(btBuscar, grid().line(6).col(10));

    }

    public void pesquisar() {
        // Returns before any Loader starts when the filters are insufficient; validaCampos has
        // already shown the reason.
        if (!validaCampos()) {
            return;
        }
        Loader loader = new Loader(this) {
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    MovimentacaoManager om = FacadeFactoryLocal.newInstance(MovimentacaoManager.class);
                    // Perfil and PlanoConta objects are sent even when nothing is selected, left
                    // empty in that case; only the perfil id or the plan's índice is copied into
                    // them.
                    Perfil perfil = new Perfil();
                    if (tfPerfil.getValue() != null)
                        perfil.setIdPerfil(tfPerfil.getObject().getIdPerfil());
                    PlanoConta pc = new PlanoConta();
                    if (tfPlanoConta.getValue() != null)
                        pc.setIndice(tfPlanoConta.getObject().getIndice());
                    CentroCusto cc = tfCentroCusto.getObject();
                    // Row limit defaults to 1000; if tfLimite holds "250" the limit is 250, while
                    // empty or non-numeric text fails to parse and keeps 1000.
                    Integer limite = 1000;
                    try {
                        limite = new Integer(tfLimite.getValue());
                    } catch (Exception e) {
                    }

                    // No org id is sent unless an org that has an id is chosen.
                    Integer idOrg = null;
                    Org org = tfOrg.getObject();
                    if (org != null && org.getId_org() != null) {
                        idOrg = org.getId_org();
                    }
                    // A literal null follows the tipo de movimentação argument; the client id
                    // comes from the session organização and the user from the session.
                    dados = om.findMovimentacaoTransacao(perfil, tfSearch.getValue().trim(), tfVencimentoInicio
                            .getValue(), tfVencimentoFim.getValue(), tfPagamentoInicio.getValue(), tfPagamentoFim
                            .getValue(), tfCompetenciaInicio.getValue(), tfCompetenciaFim.getValue(), pc, cc,
                            tfSomenteInconsistencias.isSelected(), tfSomenteNaoProcessados.isSelected(),
                            tfTipoMovimentacao.getValue(), null
                            , tfTipoParcela.getValue(), Session.getOrganizacao().getIdCliente(),
                            idOrg, limite, tfConsolidacao.getConsolidacao(), Session.getUsuario());
                } catch (RemoteException e) {
                    // A remote failure aborts the loader before the table update.
                    e.printStackTrace();
                    throw new GuiException(e);
                } catch (GenericException e) {
                    e.printStackTrace();
                    throw new GuiException(e);
                }
                // Reached only when the query succeeded, so a failed search leaves the previous
                // table contents in place.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        table.setDados(dados);
                    }
                });
            }

            public String getStringItem(Object obj, int index) {
                return "Pesquisando...";
            }

            public String getMessagesTermino() {
                return null;
            }
        };
        loader.execute();

    }

    /**
     * With a consolidação chosen, no dates are needed. Without one, at least one range must have
     * both ends, and competência dates do not count. For example, vencimento início set, fim empty
     * and no pagamento dates give vencimento=false and pagamento=false, so the message is shown
     * and false returned.
     */
    protected boolean validaCampos() {
        if (this.tfConsolidacao.getConsolidacao() == null) {
            boolean vencimento = tfVencimentoInicio.getValue() != null && tfVencimentoFim.getValue() != null;
            boolean pagamento = tfPagamentoInicio.getValue() != null && tfPagamentoFim.getValue() != null;
            if (!vencimento && !pagamento) {
                MessagesDialog.informMessage(this, "Informe o período de consolidação ou o intervalo de vencimento/pagamento");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null, so this screen reports no processing status.
     */
    public String getStatusProcessarDados() {
        // nop
        return null;
    }

    /**
     * Empty body, so no inconsistency check runs from this screen.
     */
    protected void verificarInconsistencias() {
        // nop
    }

}
