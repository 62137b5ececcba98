/*
 * Registration form for discount coupons, built on FrameCadastroModelo2: initComponents lays the
 * inputs out on a grid, setObjeto stores the coupon being edited and refreshes the fields, and
 * newInstanceObject supplies an empty CupomDesconto. Before a save, validaCampos runs its own
 * checks on the code, the maximum quantity and any change of convênio, and only then hands over to
 * the inherited validation. The @Component annotations give each input a key and, for code,
 * convênio and status, a validation message.
 */
package financeiro.gui.cadastros;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.lov.ConvenioLov;
import financeiro.persistencia.tables.Convenio;
import financeiro.persistencia.tables.contrato.ContratoCupomDesconto;
import financeiro.persistencia.tables.cupom.CupomDesconto;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.annotations.Component;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cupom.desconto.cadastro")
public class FrameCadastroCupomDesconto extends FrameCadastroModelo2 {

    /**
     * Coupon currently shown in the form; it is set through setObjeto and returned by getObjeto.
     */
    private CupomDesconto cupom;
    @Component(value = "codigoCupom", alwaysEnable = true, messageValidate = "Informe o código do cupom de desconto")
    protected TextField tfCodigoCupom;

    @Component(value = "idConvenio", alwaysEnable = true, messageValidate = "Informe o convênio")
    protected ConvenioLov tfConvenio;

    protected SQLData tfDataValidadeInicio;

    protected SQLData tfDataValidadeFim;

    @Component(value = "status", alwaysEnable = true, messageValidate = "Informe o status")
    protected Combo tfStatus;

    @Component("qtdMaxima")
    protected IntTextField tfQtdMaxima;

    @Component("isConvenioPagador")
    protected Check tfIsConvenioPagador;

    @Component("aplicarSomenteMatriculaAtiva")
    protected Check tfAplicarSomenteMatriculaAtiva;

    public FrameCadastroCupomDesconto(Window window, boolean modal) {
        super(window, modal);
    }

    public void initComponents() {

        initTelaInfo("Cupom de Desconto - Cadastro", "Informe os dados do cupom de desconto...", null);
        this.panelCenter.setLayout(new GridBagLayout());

        this.tfCodigoCupom.setPreferredSize(200, 23);
        this.tfConvenio.setPreferredSize(300, 23);
        this.tfIsConvenioPagador.setText("Criar Convênio Pagador");

        // Two options, ATIVO and INATIVO, each given as a comma-separated pair with the same text
        // on both sides.
        this.tfStatus.setItens("ATIVO,ATIVO;INATIVO,INATIVO");

        // Row index for the grid; each line++ moves to the next row, giving rows 0 to 3.
        Integer line = 0;
        this.panelCenter.add(Label.with("Código Cupom:"), label().pos(line, 0));
        // Width 3 lets the code field span columns 1 to 3, matching the status and quantity pair
        // on row 2.
        this.panelCenter.add(this.tfCodigoCupom, grid().pos(line, 1).west().fill().width(3));

        line++;
        this.panelCenter.add(Label.with("Convênio:"), label().pos(line, 0));
        this.panelCenter.add(this.tfConvenio, grid().pos(line, 1).west().fill().width(3));

        line++;
        this.panelCenter.add(Label.with("Status:"), label().pos(line, 0));
        this.panelCenter.add(this.tfStatus, grid().pos(line, 1).west().fill());
        this.panelCenter.add(Label.with("Qtd Máxima:"), label().pos(line, 2));
        this.panelCenter.add(this.tfQtdMaxima, grid().pos(line, 3).west().fill());

        line++;
        // The checkbox carries its own text, so it sits in column 1 with no label in column 0.
        this.panelCenter.add(this.tfIsConvenioPagador, grid().pos(line, 1).west().fill());
    }

    @Override
    public void setObjeto(Object objeto) {
        // The cast throws ClassCastException for any object that is not a CupomDesconto; the
        // coupon is stored before refreshCampos so the fields are filled from it.
        this.cupom = (CupomDesconto) objeto;
        refreshCampos();
    }

    @Override
    public CupomDesconto getObjeto() {
        return this.cupom;
    }

    public boolean insertOrUpdate() {
        return super.insertOrUpdate();
    }

    public Object newInstanceObject() {
        return new CupomDesconto();
    }

    @Override
    protected boolean validaCampos() {

        // não permite espaços em branco ou caracteres especiais em nenhuma posição
        String codigoOriginal = this.tfCodigoCupom.getValue();
        // Starts as a second copy of the typed code; the cleaning steps below change only this
        // copy, so any change they make shows up as a mismatch. For example, "AB 12" becomes
        // "AB12" and "ÁB12" also becomes "AB12", and both are rejected.
        String codigoLimpo = this.tfCodigoCupom.getValue();

        codigoLimpo = StringUtil.retiraFormatacao(codigoLimpo);
        codigoLimpo = StringUtil.removeAcentos(codigoLimpo);
        codigoLimpo = StringUtil.removeCaracteresEspeciais(codigoLimpo);
        codigoLimpo = codigoLimpo.replaceAll(" ", "");
        // trim also removes leading or trailing tabs and other control characters that the
        // space-only replace leaves behind.
        codigoLimpo = codigoLimpo.trim();

        if (!codigoOriginal.equals(codigoLimpo)) {
            MessagesDialog.informMessage(this, "Código do Cupom inválido");
            return false;
        }

        // Only an empty quantity is rejected here; zero passes this check.
        if (this.tfQtdMaxima.getValue() == null) {
            MessagesDialog.informMessage(this, "Informe uma quantidade máxima de cupons ");
            return false;
        }

        Convenio convenio = this.tfConvenio.getObject();

        // Changing the convenio of an existing coupon is allowed only while no contract uses it: a
        // lookup by coupon id that returns any row blocks the change. A lookup error is printed
        // and also blocks the change.
        if (this.cupom != null && convenio != null && !Validate.eq(cupom.getIdConvenio(), convenio.getIdConvenio())) {
            try {
                ContratoCupomDesconto ccd = new ContratoCupomDesconto();
                ccd.setIdCupomDesconto(cupom.getIdCupomDesconto());
                // The example object carries only the coupon id, so the lookup looks for contract
                // links to this coupon.
                ArrayList<ContratoCupomDesconto> cuponsAplicados = with().findByOthersFields(ccd, Session.getUsuario());

                if (!Validate.isEmpty(cuponsAplicados)) {
                    MessagesDialog.informMessage(this, "Não é possível alterar o convênio pois o cupom selecionado já foi aplicado.");
                    return false;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                MessagesDialog.informMessage(this, "Não foi possível verificar se o cupom já foi aplicado.");
                return false;
            } catch (GenericException e) {
                e.printStackTrace();
                MessagesDialog.informMessage(this, "Não foi possível verificar se o cupom já foi aplicado.");
                return false;
            }
        }

        // The inherited validation runs only after all the checks above pass.
        return super.validaCampos();
    }

}
