/*
 * Simplified accounts-payable entry form that reuses its parent's form but swaps the panel for
 * splitting among several cost centers for a single cost-center picker. initComponents places the
 * picker and rearranges the value, date, installment and invoice fields below the parent's rows,
 * then preselects a default center. The chosen center drives validaCampos and getCentrosCusto, and
 * limparCampos puts the default back after each clear.
 */
package financeiro.gui.cadastros.lancamentos;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroContaPagar;
import financeiro.gui.lov.CentroCustoDisponivelLov;
import financeiro.persistencia.tables.CentroCusto;
import financeiro.persistencia.tables.ICentroCusto;
import financeiro.persistencia.tables.TransacaoCentroCusto;

import java.awt.Component;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.label.Label;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conta.pagar")
public class FrameCadastroContaPagarSimplificada extends FrameCadastroContaPagar {

    public FrameCadastroContaPagarSimplificada(Window window, boolean modal) {
        super(window, modal);
    }

    @Override
    public void initComponents() {
        super.initComponents();

        // Created after super.initComponents, so the rows below are laid out after the parent's
        // last used row.
        tfCentroCusto = new CentroCustoDisponivelLov();

        // Rows count from the parent's line: if this.line is 5, the cost center goes on row 6,
        // value and dates on row 7 and the invoice number on row 8.
        Integer line = this.line + 1;
        panel1.add(new Label("Centro de Custo:*"), label().line(line).col(0));
        panel1.add(tfCentroCusto, label().line(line).col(1).width(8).fill());

        Integer lineBeforeValores = line;

        line++;
        panel1.add(lbValor, label().line(line).col(0));
        panel1.add(tfValor, grid().line(line).col(1).west());

        panel1.add(lbVecto, label().line(line).col(2));
        panel1.add(tfDataVencimento, grid().line(line).col(3));
        panel1.add(lbDataCompetencia, label().line(line).col(4));
        panel1.add(tfDataCompetencia, grid().line(line).col(5).west());
        panel1.add(lbNrParc, label().line(line).col(6));
        panel1.add(tfNrParcelas, grid().line(line).col(7));

        Integer lineBeforeNotaFiscal = line;

        line++;
        panel1.add(lbNotaFiscal, label().line(line).col(0));
        panel1.add(tfNotaFiscal, grid().line(line).col(1).west());

        // Hidden because the single picker takes the place of the total field and of the
        // multi-center panel.
        tfValorTotal.setVisible(false);
        panelCentrosCusto.setVisible(false);

        setTabOrder(new Component[]{tfDescricao,
                lovPlanoConta.getTfCodigo(),
                lovPlanoConta.getTfDescricao(),
                lovFornecedor.getTfCodigo(),
                lovFornecedor.getTfDescricao(),
                tfCentroCusto.getTfCodigo(),
                tfCentroCusto.getTfDescricao(),
                tfValor,
                tfDataVencimento.getComponentEditor(),
                tfDataCompetencia.getComponentEditor(),
                tfNrParcelas,
                btSalvar, btSalvarPagar
        });

        carregarCentroCustoPadrao();
    }

    @Override
    protected boolean validaCampos() {
        // Checked before the parent's rules, so a missing cost center is reported first and focus
        // moves to the picker.
        if (tfCentroCusto.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe o centro de custo");
            tfCentroCusto.requestFocusComponent();
            return false;
        }
        return super.validaCampos();
    }

    /**
     * Cached default; once a lookup succeeds it is reused, while a null or failed lookup leaves it
     * null so the next call tries again.
     */
    CentroCusto ccPadrao = null;

    public void carregarCentroCustoPadrao() {
        if (ccPadrao == null) {
            CentroCusto cc = new CentroCusto();
            cc.setIdCliente(Session.getOrganizacao().getIdCliente());
            try {
                // The lookup object holds only the organization's client id; exceptions are just
                // printed, and the picker is then set to the cached value, possibly null.
                cc = with().findByPrimaryKey(cc, Session.getUsuario());
                if (cc != null) {
                    ccPadrao = cc;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }
        tfCentroCusto.setObject(ccPadrao);
    }

    @Override
    public void limparCampos() {
        super.limparCampos();
        // Runs after the parent's clear, which would otherwise leave the picker empty.
        carregarCentroCustoPadrao();
    }

    @Override
    public ArrayList<ICentroCusto> getCentrosCusto() {
        // Empty when no center is chosen; otherwise a single allocation of 100 percent, e.g.
        // center 12 becomes one entry with id 12 and 100.0.
        ArrayList<ICentroCusto> centros = new ArrayList<>();
        CentroCusto cc = (CentroCusto) tfCentroCusto.getValue();
        if (cc != null) {
            TransacaoCentroCusto tcc = new TransacaoCentroCusto();
            tcc.setIdCentroCusto(cc.getIdCentroCusto());
            tcc.setPercentual(100D);
            centros.add(tcc);
        }
        return centros;
    }

    private CentroCustoDisponivelLov tfCentroCusto;
}
