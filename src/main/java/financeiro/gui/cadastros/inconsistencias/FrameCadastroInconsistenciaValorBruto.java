/*
 * Lists the gross-value inconsistencies of a financial reconciliation's installments, using the
 * same parent inconsistency form. Only the title, the table columns, the loader and the
 * row-to-transaction lookup are overridden, and no adjust action is added. Rows are
 * InconsistenciaValorOriginal objects fetched inside a Loader for the session's client and user,
 * then set on the table on the Swing event thread.
 */
package financeiro.gui.cadastros.inconsistencias;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.manager.ConciliacaoFinanceiraManager;
import financeiro.persistencia.tables.InconsistenciaValorOriginal;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.gestao.ConciliacaoFinanceira;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.CellConfig;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conciliacao.financeira")
public class FrameCadastroInconsistenciaValorBruto extends
        FrameCadastroInconsistenciaValorLiquido {

    /**
     * The reconciliation goes to the parent; listing does nothing while it is null.
     */
    public FrameCadastroInconsistenciaValorBruto(Window owner, boolean modal, ConciliacaoFinanceira conciliacao) {
        super(owner, modal, conciliacao);
    }

    @Override
    public void initComponents() {
        // Keeps the parent's layout and replaces only the title and subtitle.
        super.initComponents();
        initTelaInfo("Inconsistência de Parcelas - Valor Bruto", "Inconsistências no valor bruto das parcelas...", "");
    }

    @Override
    protected ArrayList<CellConfig> getColumnsConfig() {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr.", "$nr", 40));
        columns.add(new CellConfig("Transação", "idTransacao", 80));
        columns.add(new CellConfig("Nome", "nome", 150));
        columns.add(new CellConfig("Vecto", "dataVencimento", 100));
        columns.add(new CellConfig("Valor Original", "valorOriginal", 90));
        columns.add(new CellConfig("Soma Itens", "valorSomaItens", 90));
        columns.add(new CellConfig("Iconsistência", "saldo", 90));
        columns.add(new CellConfig("Status", "status", 50));
        columns.add(new CellConfig("Organização", "organizacao", 80));
        return columns;
    }

    @Override
    public void listarInconsistencias() {
        if (conciliacao == null) {
            return;
        }
        // The table update goes through invokeLater, so the rows are set on the Swing event thread
        // whichever thread runs the activity.
        Loader loader = new Loader(this) {

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                // Reset first, so a failed lookup shows an empty list; errors are printed and
                // reported to the user.
                inconsistencias = new ArrayList<>();
                try {
                    // Limited to this reconciliation and the session organisation's client, and
                    // run as the session user.
                    inconsistencias = with(ConciliacaoFinanceiraManager.class).findInconsistenciasValorOriginal(conciliacao, Session.getOrganizacao().getIdCliente(), Session.getUsuario(), null);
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
        InconsistenciaValorOriginal inc = (InconsistenciaValorOriginal) obj;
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
}
