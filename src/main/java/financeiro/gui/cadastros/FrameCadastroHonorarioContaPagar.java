/*
 * Dialog that summarises, per payer, the fee transactions from financial agreements, then books
 * them as payables in one background call. The caller passes a map from profile id to that
 * profile's fee rows. The constructor turns each entry into a table row holding the profile name,
 * the number of fees and their summed value. On save, insertOrUpdate checks the two dates, the
 * account plan and the cost center, and asks for confirmation. It then runs a non-cancellable
 * Loader that hands the whole map and those four values to
 * AcordoFinanceiroManager.faturarEmpresaCobranca, and the dialog closes only when that call
 * succeeds.
 */
package financeiro.gui.cadastros;

import base.beansutils.FinanceiroUtil;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.gui.lov.CentroCustoLov;
import financeiro.gui.lov.PlanoContaDespesaLov;
import financeiro.manager.AcordoFinanceiroManager;
import financeiro.persistencia.tables.TransacaoAcordoFinanceiroHonorario;

import java.awt.Window;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "cadastro.honorario.conta.pagar")
public class FrameCadastroHonorarioContaPagar extends FrameCadastroModelo2 {

    /**
     * Keys are profile ids and values are the fee rows for that profile. The same map drives the
     * summary table and is passed unchanged to the billing call.
     */
    private final Map<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> map;

    protected PlanoContaDespesaLov lovPlanoConta;
    protected CentroCustoLov lovCentroCusto;
    protected SQLData tfDataVencimento;
    protected SQLData tfDataCompetencia;
    
    public TableBase tbParcelas;

    public FrameCadastroHonorarioContaPagar(Window win, Map<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> map) {
        super(win, true);
        this.map = map;

        // This reads tbParcelas, so the table must already exist when the constructor reaches this
        // point.
        carregarItensTabela();
    }
    
    private void carregarItensTabela() {
        // A single try wraps the whole loop. One failing profile lookup aborts the load, so the
        // table is not filled at all and the error is shown instead.
        try {
            ArrayList<HonorarioItem> dados = new ArrayList<HonorarioItem>();
            for ( Map.Entry<Integer, ArrayList<TransacaoAcordoFinanceiroHonorario>> entry : map.entrySet() ) {
                Perfil pagador = new Perfil();
                pagador.setIdPerfil(entry.getKey());
                // The probe carries only the id, and the returned object replaces it so the name
                // can be read.
                pagador = with().findByPrimaryKey(pagador, Session.getUsuario());
                
                Integer qtdeParcelas = entry.getValue().size();
                Double valorTotal = 0d;
                //Soma o valor total de cada Perfil
                for ( TransacaoAcordoFinanceiroHonorario cpi : entry.getValue() ) {
                    // Each fee is added to the running total through FinanceiroUtil.soma, with 2
                    // passed on every call. For example, fees of 100.00 and 50.25 give a total of
                    // 150.25.
                    valorTotal = FinanceiroUtil.soma(valorTotal, cpi.getValorHonorario(),2);
                }
                
                HonorarioItem aux = new HonorarioItem(pagador.getNome(), qtdeParcelas, valorTotal);
                dados.add(aux);
            }
            
            tbParcelas.setDados(dados);
        } catch (Exception e) {
            e.printStackTrace();
            MessagesDialog.showException(this, e);
        }
    }
    
    /**
     * Summary row bean. Its getters supply the values for the "empresa", "qtdeParcelas" and
     * "valorTotal" columns declared in initComponents.
     */
    private class HonorarioItem implements Serializable{

        private final String empresa;
        private final Integer qtdeParcelas;
        private final Double valorTotal;
        
        public HonorarioItem(String empresa, Integer qtdeParcelas, Double valorTotal) {
            this.empresa = empresa;
            this.qtdeParcelas = qtdeParcelas;
            this.valorTotal = valorTotal;
        }

        public String getEmpresa() {
            return empresa;
        }

        public Integer getQtdeParcelas() {
            return qtdeParcelas;
        }

        public Double getValorTotal() {
            return valorTotal;
        }
    }
    
    public void initComponents() {
        initTelaInfo("Honorários - Conta a Pagar", "Informe os dados da conta a pagar...", "conta_pagar_40.png");
        Panel panel = new Panel();

        lovPlanoConta = new PlanoContaDespesaLov(this);
        lovCentroCusto = new CentroCustoLov(this);
        tfDataCompetencia=new SQLData();
        tfDataVencimento=new SQLData();
        
        lovPlanoConta.setPreferredSize(240);
        lovCentroCusto.setPreferredSize(240);
        tfDataCompetencia.setPreferredSize(100);
        tfDataVencimento.setPreferredSize(100);
        
        //TabelaParcelas
        ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
        columns.add(new CellConfig("Nr.", "$nr", 50));
        columns.add(new CellConfig("Empresa de Cobrança (beneficiária)", "empresa", 250));
        columns.add(new CellConfig("Qtde. Parcelas Acordo", "qtdeParcelas", 150));
        columns.add(new CellConfig("Valor Total", "valorTotal", 150));
        
        tbParcelas=new TableBase(columns,true);
        // Auto-resize is off, so the columns keep their fixed widths. These add up to 600, inside
        // the 800-wide scroll.
        tbParcelas.setAutoresizeOff();
        
        Scroll scroll=new Scroll(tbParcelas);
        scroll.setPreferredSize(800, 300);

        Panel ptable=new Panel();
        ptable.add(scroll, grid().pos(0, 0).fill().expandAll());
        
        // The table spans ten grid columns on row 0. Rows 1 and 2 hold label/field pairs in
        // columns 0 to 3.
        panel.add(ptable, grid().pos(0, 0).width(10).fill().expandAll());
        
        panel.add(Label.with("Plano de Conta:"), label().pos(1, 0));
        panel.add(lovPlanoConta, grid().pos(1, 1).fill().expandHorizontal());
        panel.add(Label.with("Data de Vencimento:"), label().pos(1, 2));
        panel.add(tfDataVencimento, grid().pos(1, 3).west());
        
        panel.add(Label.with("Centro de Custo:"), label().pos(2, 0));
        panel.add(lovCentroCusto, grid().pos(2, 1).fill().expandHorizontal());
        panel.add(Label.with("Data Competência:"), label().pos(2, 2));
        panel.add(tfDataCompetencia, grid().pos(2, 3).west());
        
        panelCenter.add(panel);
    }

    @Override
    protected boolean validaCampos() {
        // Checks stop at the first missing value and report only that one. The order is due date,
        // competence date, account plan, then cost center.
        if ( tfDataVencimento.getValue() == null ) {
            MessagesDialog.informMessage(this, "Selecione a data de vencimento");
            return false;
        }
        if ( tfDataCompetencia.getValue() == null ) {
            MessagesDialog.informMessage(this, "Selecione a data de competência");
            return false;
        }
        if ( lovPlanoConta.getObject() == null ) {
            MessagesDialog.informMessage(this, "Selecione o plano de conta");
            return false;
        }
        if ( lovCentroCusto.getObject() == null ) {
            MessagesDialog.informMessage(this, "Selecione o centro de custo");
            return false;
        }
        return true;
    }

    public boolean insertOrUpdate() {
        if ( !validaCampos() ) {
            return false;
        }
        if ( !MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja gerar as transações referente aos honorários dos acordos financeiros realizados?") ) {
            return false;
        }

        // The billing call runs inside the Loader. isOk becomes true only if the call returns
        // without throwing, and finish reads it afterwards.
        Loader loader = new Loader(this) {
            private boolean isOk = false;

            @Override
            public void executaAtividade(Object obj) throws GuiException {
                try {
                    with(AcordoFinanceiroManager.class).faturarEmpresaCobranca(map, tfDataVencimento.getValue(), tfDataCompetencia.getValue(), lovPlanoConta.getObject().getIdPlanoConta(),lovCentroCusto.getObject().getIdCentroCusto() ,
                            Session.getUsuario());
                    isOk = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    MessagesDialog.showException(FrameCadastroHonorarioContaPagar.this, e);
                }
            }

            @Override
            public String getStringItem(Object obj, int index) {
                return "Cadastrando conta a pagar....";
            }

            @Override
            public void finish() {
                // The dialog closes only on success. After an error it stays open with the entered
                // values, so the user can try again.
                if ( isOk ) {
                    FrameCadastroHonorarioContaPagar.this.dispose();
                }
            }
        };
        // Cancelling is disabled, so the billing call cannot be interrupted midway.
        loader.permiteCancelar(false);
        loader.execute();
        // This returns true as soon as the loader starts, before billing finishes. The real
        // outcome is only seen in finish.
        return true;
    }
}
