/*
 * Lists the payment and receipt inconsistencies of a financial reconciliation and lets the user
 * adjust the selected ones. On top of the parent inconsistency form, it overrides the title, the
 * table columns, the loader that fills the table and the lookup of the Transacao behind a row, and
 * it adds an adjust button. The list is fetched inside a Loader for the session's client and user,
 * then handed to the table on the Swing event thread. Each adjustment is a separate server call,
 * and the list is reloaded afterwards.
 */
package financeiro.gui.cadastros.inconsistencias;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.persistencia.tables.InconsistenciaPagamento;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroInconsistenciaRecebimento extends
        FrameCadastroInconsistenciaValorLiquido {
    private Botao btAjustar;

    /**
     * The reconciliation goes to the parent; while it is null, listarInconsistencias returns
     * without loading anything.
     */
    public FrameCadastroInconsistenciaRecebimento(Window owner, boolean modal, ConciliacaoFinanceira conciliacao) {
        super(owner, modal, conciliacao);
    }

    @Override
    public void initComponents() {
        // The parent builds the screen first; this adds the adjust button to its south panel.
        super.initComponents();
        initTelaInfo("Inconsistência de Recebimentos/Pagamentos", "Inconsistências no recebimento/pagamento das parcelas...", "");
        btAjustar = new Botao(this, "Ajustar Inconsistências");
        panelSouth.add(btAjustar);
        btAjustar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                ajustarInconsistencias();
            }
        });
    }

    @Override
    protected ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Transação", "idTransacao", 80));
        columns.add(new CellConfig("Nome", "nome", 150));
        columns.add(new CellConfig("Vecto", "dataVencimento", 100));
        columns.add(new CellConfig("Valor", "valor", 90));
        columns.add(new CellConfig("Pago", "valorPago", 90));
        columns.add(new CellConfig("Descontos", "valorDescontos", 90));
        columns.add(new CellConfig("Encargos", "valorEncargos", 90));
        columns.add(new CellConfig("Iconsistência", "saldo", 90));
        columns.add(new CellConfig("Situação", "situacao", 90));
        columns.add(new CellConfig("Organização", "organizacao", 80));
        return columns;
    }

    @Override
    public void listarInconsistencias() {
        if (conciliacao == null) {
            return;
        }
        // The rows are set through invokeLater, so the table is changed on the Swing event thread
        // whichever thread runs executaAtividade.
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                // Reset first, so a failed lookup shows an empty list rather than the previous
                // result. Errors are printed and reported to the user.
                inconsistencias = new ArrayList<>();
                try {
                    // The query is limited to this reconciliation and the client of the session's
                    // organisation, and it runs as the session user.
                    inconsistencias = with(ConciliacaoFinanceiraManager.class).findInconsistenciasRecebimento(conciliacao, Session.getOrganizacao().getIdCliente(), Session.getUsuario(), null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    informarFalhaListagem();
                } catch (GenericException e) {
                    e.printStackTrace();
                    informarFalhaListagem();
                }
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        table.setDados(inconsistencias);
                    }
                });
            }

            public String getMessagesTermino() {
                return null;
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Listando Inconsistências...";
            }
        };
        loader.execute();
    }

    @Override
    public Transacao getTransacao(Object obj) {
        InconsistenciaPagamento inc = (InconsistenciaPagamento) obj;
        if (inc != null) {
            Transacao transacao = new Transacao();
            transacao.setIdTransacao(inc.getIdTransacao());
            try {
                transacao = with().findByPrimaryKey(transacao, Session.getUsuario());
                return transacao;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adjusts each selected row on its own, and a failure shows its error without stopping the
     * loop. With three rows selected and the second failing, the first and third are still
     * adjusted, the list is reloaded and the closing message is skipped. An empty selection does
     * nothing.
     */
    public void ajustarInconsistencias() {
        ArrayList<InconsistenciaPagamento> incs = table.getSelectedItens();
        if (incs.isEmpty()) {
            return;
        }
        boolean falhou = false;
        for (InconsistenciaPagamento inc : incs) {
            try {
                with(ConciliacaoFinanceiraManager.class).ajusteTransacaoRecebimento(inc.getIdTransacao(), Session.getUsuario());
            } catch (RemoteException e) {
                falhou = true;
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            } catch (GenericException e) {
                falhou = true;
                e.printStackTrace();
                MessagesDialog.showException(this, e);
            }
        }
        listarInconsistencias();
        // This message appears only when every adjustment succeeded.
        if (!falhou) {
            MessagesDialog.informMessage(this, "Ajuste de inconsistências realizado. Para que os ajustes\n" +
                    "tenham efeito deve ser processado novamente os dados\n" +
                    "de gratuidades");
        }
    }
}
