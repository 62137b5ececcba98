/*
 * A query-only form that shows the open/close history of one cash account, which is passed in
 * through setObjeto. initComponents stacks a read-only account field, a filter row and a wide
 * history table, and hides the Save button. consultar clears the table and, when an account is
 * set, builds an example CaixaContaHistorico from the account, operation and user filters. It adds
 * a date-range where string, fetches the matches newest first through with().findByOthersFields
 * and loads them into the table. insertOrUpdate returns false, so nothing is saved.
 */
package financeiro.gui.consultas.caixa;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.lov.UsuarioLov;
import base.security.Session;

import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.CaixaContaHistorico;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.fechamento.historico.abertura.fechamento")
public class FrameConsultaCaixaContaHistorico
    extends FrameCadastroModelo2
{
    /**
     * Set only by setObjeto. consultar returns with an empty table until this holds an account
     * with an id.
     */
    private AgenciaConta agenciaConta;
    
    private TableBase tbHistorico;
    
    private DateChangeInterval tfData;
    
    private Combo tfOperacao;
    
    private UsuarioLov tfUsuario;
    
    private TextField tfAgenciaConta;
    
    private Panel ptable, pfiltro, pconta;
    
    public FrameConsultaCaixaContaHistorico(Window window, boolean modal)
    {
        super(window, modal);
    }
    
    public void initComponents()
    {
        initTelaInfo("Histórico de aberturas/fechamentos", "Histórico de aberturas/fechamento do caixa", null);
        
        pconta = Panel.withBorderedTitle("Agência conta");
        tfAgenciaConta = new TextField();
        tfAgenciaConta.setPreferredSize(200, 25);
        tfAgenciaConta.setFontBold(14);
        // Read-only. setObjeto fills it with "id - name" of the current account.
        tfAgenciaConta.bloquearEdicao();
        
        pconta.add(Label.with("Conta:"), label().pos(0, 0));
        pconta.add(tfAgenciaConta, grid().pos(0, 1).west().fill().expandHorizontal());
        
        // Both must run before the panels are added below, because pfiltro and ptable are created
        // inside them.
        initFiltros();
        initTable();
        
        Panel geral = new Panel();
        geral.add(pconta, grid().pos(0, 0).fill().expandHorizontal());
        geral.add(pfiltro, grid().pos(1, 0).fill().expandHorizontal());
        geral.add(ptable, grid().pos(2, 0).fill().expandAll());
        
        panelCenter.add(geral);
        
        // The inherited Save button loses its listeners and is hidden, which leaves the form for
        // viewing only.
        unbindActionListenersFromButtom(btSalvar);
        btSalvar.setVisible(false);
    }
    
    private void initFiltros()
    {
        // The first entry has an empty value labelled TODAS. consultar skips the operation filter
        // when the value is "" and sets any other value on the example object.
        tfOperacao = new Combo(",TODAS;ABERTURA,Aberturas;FECHAMENTO,Fechamentos;");
        tfUsuario = new UsuarioLov(this);
        tfData = new DateChangeInterval();
        
        tfUsuario.setPreferredSize(150);
        
        pfiltro = Panel.withBorderedTitle("Filtros");
        int line = 0;
        pfiltro.add(Label.with("Operação:"), label().pos(line, 0));
        pfiltro.add(tfOperacao, grid().pos(line, 1).west());
        pfiltro.add(Label.with("Data:"), label().pos(line, 2));
        pfiltro.add(tfData, grid().pos(line, 3).west());
        pfiltro.add(Label.with("Usuário:"), label().pos(line, 4));
        pfiltro.add(tfUsuario, grid().pos(line, 5).west().fill().expandHorizontal());
        // The inherited btConsultar is placed at the end of the filter row.
        pfiltro.add(btConsultar, grid().pos(line, 6).west());
        line++;
    }
    
    private void initTable()
    {
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Data Operação", "data_criacao", 100));
        columns.add(new CellConfig("Operação", "operacao", 100));
        columns.add(new CellConfig("Usuário", "_usuario", 180));
        columns.add(new CellConfig("Data Caixa", "dataCaixa", 100));
        columns.add(new CellConfig("Saldo Anterior", "saldoAnterior", 120));
        columns.add(new CellConfig("Saldo", "saldo", 120));
        columns.add(new CellConfig("Entradas", "entradas", 120));
        columns.add(new CellConfig("Saídas", "saidas", 120));
        columns.add(new CellConfig("Saques", "saques", 120));
        columns.add(new CellConfig("Depósitos", "depositos", 120));
        columns.add(new CellConfig("Cheque Saldo Anterior", "chequeSaldoAnterior", 120));
        columns.add(new CellConfig("Cheque Depósitos", "chequeDepositos", 120));
        columns.add(new CellConfig("Cheque Entradas", "chequeEntradas", 120));
        columns.add(new CellConfig("Cheque Saídas", "chequeSaidas", 120));
        columns.add(new CellConfig("Cheque Saques", "chequeSaques", 120));
        columns.add(new CellConfig("Cheque Saldo Final", "chequeSaldoFinal", 120));
        columns.add(new CellConfig("Cartão Saldo Anterior", "cartaoSaldoAnterior", 120));
        columns.add(new CellConfig("Cartão Depósitos", "cartaoDepositos", 120));
        columns.add(new CellConfig("Cartão Entradas", "cartaoEntradas", 120));
        columns.add(new CellConfig("Cartão Saídas", "cartaoSaidas", 120));
        columns.add(new CellConfig("Cartão Saques", "cartaoSaques", 120));
        columns.add(new CellConfig("Cartão Saldo Final", "cartaoSaldoFinal", 120));
        columns.add(new CellConfig("Total Saldo Anterior", "totalSaldoAnterior", 120));
        columns.add(new CellConfig("Total Depósitos", "totalDepositos", 120));
        columns.add(new CellConfig("Total Entradas", "totalEntradas", 120));
        columns.add(new CellConfig("Total Saídas", "totalSaidas", 120));
        columns.add(new CellConfig("Total Saques", "totalSaques", 120));
        columns.add(new CellConfig("Total Saldo Final", "totalSaldoFinal", 120));
        
        // The 29 widths add up to 3410 (50+100+100+180+100, plus 24 columns of 120), far more than
        // the 880 preferred width of the scroll pane.
        tbHistorico = new TableBase(columns, true);
        tbHistorico.setAutoresizeOff();
        // Only Data Operação gets the date-time pattern. Data Caixa keeps the table's default
        // rendering.
        tbHistorico.getColumn("Data Operação").setCellRenderer(new ColumnRenderer("dd/MM/yyyy HH:mm"));
        
        Scroll scroll = new Scroll(tbHistorico);
        scroll.setPreferredSize(880, 300);
        
        ptable = Panel.withBorderedTitle("Histórico");
        ptable.add(scroll, grid().pos(0, 0).fill().expandAll());
    }
    
    @Override
    public void consultar()
    {
        super.consultar();
        
        // Returns before touching the table if initTable has not built it yet.
        if (tbHistorico == null)
        {
            return;
        }
        
        // The table is cleared before the account check, so without an account it shows nothing
        // rather than stale rows.
        tbHistorico.clear();
        
        if (agenciaConta == null || agenciaConta.getIdAgenciaConta() == null)
        {
            return;
        }
        
        try
        {
            // Account, operation and user go on the example object as equality filters, and the
            // date bounds go into the where string. The string starts with " 1=1 " so each bound
            // can be appended with " and ". With only a start date, the result is " 1=1 " plus one
            // >= clause on date(cch.data_criacao).
            CaixaContaHistorico hist = new CaixaContaHistorico();
            hist.setIdAgenciaConta(agenciaConta.getIdAgenciaConta());
            
            if (!"".equals(tfOperacao.getValue()))
            {
                hist.setOperacao(tfOperacao.getValue());
            }
            
            String where = " 1=1 ";
            
            if (tfData.getDataInicio() != null)
            {
                where += " and date(cch.data_criacao) >= '" + tfData.getDataInicio() + "' ";
            }
            
            if (tfData.getDataFim() != null)
            {
                where += " and date(cch.data_criacao) <= '" + tfData.getDataFim() + "' ";
            }
            
            if (tfUsuario.getObject() != null)
            {
                hist.setIdUsuario(tfUsuario.getObject().getIdUsuario());
            }
            
            // Ordered by cch.data_criacao desc, so the most recent operation is the first row.
            ArrayList<CaixaContaHistorico> historico = with().findByOthersFields(
                    hist,
                    Session.getUsuario(),
                    where,
                    "cch.data_criacao desc",
                    null);
            
            tbHistorico.setDados(historico);
        }
        catch (Exception e)
        {
            // Errors are printed and shown to the user; the table stays cleared.
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }
    
    /**
     * Pressing Enter reruns the query with the current filters.
     */
    protected void actionKeyEnter()
    {
        consultar();
    }
    
    @Override
    public void setObjeto(Object objeto)
    {
        // Any object that is not an AgenciaConta throws ClassCastException, and null fails on the
        // next line. Setting the account does not query, so consultar must be called afterwards to
        // load rows.
        agenciaConta = (AgenciaConta) objeto;
        
        tfAgenciaConta.setValue(agenciaConta.getIdAgenciaConta() + " - " + agenciaConta.getNome());
    }
    
    /**
     * Always false, because this form never writes a record.
     */
    public boolean insertOrUpdate()
    {
        return false;
    }
}
