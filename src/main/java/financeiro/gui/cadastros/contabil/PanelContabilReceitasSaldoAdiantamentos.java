/*
 * Shows a month-by-month balance of advances on a panel built on PanelContabilMovimentacao. listar
 * runs the same findMovimentacaoSaldo query with the same arguments as the receivables balance
 * panel, and what differs is which properties of each PesquisaSaldoContabil row the columns show:
 * the opening advance balance, amounts paid, advances, advance write-offs, other advances and the
 * closing advance balance. addColumnTotals sums the four movement columns by title, and
 * addColumnsRenderes colours any column titled "OP" by whether its text equals Transacao.RECEITA.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaSaldoContabil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class PanelContabilReceitasSaldoAdiantamentos extends PanelContabilMovimentacao
{
    private static final long serialVersionUID = 1L;

    public PanelContabilReceitasSaldoAdiantamentos(Window owner)
    {
        super(owner);
    }

    /**
     * Inicia os componentes.
     */
    @Override
    public void initComponents()
    {
        super.initComponents();
    }

    /**
     * Lista o saldo contabil conforme consolidacao, operacao, organizacao e
     * grupo contabil.
     */
    @Override
    public void listar()
    {
        // Clearing first means an early return or a failed query never shows rows from an earlier
        // search.
        table.clear();
        if (getConsolidacao() == null) return;
        // With no organisation chosen the query gets a null id.
        Integer idOrg = getOrg() != null ? getOrg().getId_org() : null;

        try
        {
            // The two arguments after the accounting group are null, and the user from Session is
            // passed last.
            ArrayList<PesquisaSaldoContabil> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoSaldo(getConsolidacao(), getOperacao(), idOrg, getIdGrupoContabil(), null, null, Session.getUsuario());
            table.setDados(dados);
        }
        catch (RemoteException e)
        {
            // Both failures are printed and reported to the user, and the table stays empty.
            e.printStackTrace();
            MessagesDialog.showException(getOwner(), e);
        }
        catch (GenericException e)
        {
            e.printStackTrace();
            MessagesDialog.showException(getOwner(), e);
        }
    }

    /**
     * Retorna as configuracoes das colunas.
     * 
     * @return configuracoes das colunas.
     */
    @Override
    public ArrayList<CellConfig> getColumnsConfig()
    {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Ano", "ano", 140));
        columns.add(new CellConfig("Mês", "descMes", 70));
        // The opening and closing advance balances are shown but not summed; only the four columns
        // between them get totals.
        columns.add(new CellConfig("Saldo Inicial","saldoAdiantamentoInicial",130));
        columns.add(new CellConfig("Valor Pago","valorPagoAdiantamentos",130));
        columns.add(new CellConfig("Valor Adiantamentos","valorAdiantamentos",160));
        columns.add(new CellConfig("Baixa de Adiantamento", "valorBaixaAdiantamento", 160));
        columns.add(new CellConfig("Outros Adiantamentos", "valorBaixaAdiantamentoOutros", 160));
        columns.add(new CellConfig("Saldo Final","saldoAdiantamentoFinal",130));
        return columns;
    }

    /**
     * Adiciona os renderes na tabela.
     */
    @Override
    protected void addColumnsRenderes()
    {
        // Applies only where a column is titled "OP", since renderers are matched by title.
        table.addCellRenderer("OP", new ColumnRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column)
            {
                setText((String) value);
                Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
                comp.setFont(new Font("SansSerif", Font.BOLD, 16));
                if (value != null && value instanceof String)
                {
                    // Text equal to Transacao.RECEITA is drawn blue and any other string red; null
                    // keeps the default colour, while the bold 16-point font is set for every
                    // cell.
                    if (Transacao.RECEITA.equals((String) value))
                        comp.setForeground(Color.BLUE);
                    else
                        comp.setForeground(Color.RED);
                }
                return comp;
            }
        });
    }

    /**
     * Adiciona as colunas totalizadoras na tabela.
     */
    @Override
    protected void addColumnTotals()
    {
        // Each first argument must equal a title in getColumnsConfig, here "Valor Pago" with a
        // capital P.
        table.addTotalColumn("Valor Pago", new TotalColumnSoma("valorPagoAdiantamentos"));
        table.addTotalColumn("Valor Adiantamentos",new TotalColumnSoma("valorAdiantamentos"));
        table.addTotalColumn("Baixa de Adiantamento", new TotalColumnSoma("valorBaixaAdiantamento"));
        table.addTotalColumn("Outros Adiantamentos", new TotalColumnSoma("valorBaixaAdiantamentoOutros"));
    }
    
    @Override
    public String getTipoMovimentoContabil()
    {
        // No movement type is defined for this panel; callers receive null.
        return null;
    }
}
