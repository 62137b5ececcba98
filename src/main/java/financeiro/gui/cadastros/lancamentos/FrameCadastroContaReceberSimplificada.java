/*
 * Simplified accounts-receivable form that differs from its parent only by preselecting a default
 * cost center in lovCentroCusto, both after the components are built and after every clear.
 */
package financeiro.gui.cadastros.lancamentos;

import base.gui.annotation.Permissao;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroContaReceber3;
import financeiro.persistencia.tables.CentroCusto;

import java.awt.Window;
import java.rmi.RemoteException;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.conta.receber")
public class FrameCadastroContaReceberSimplificada extends FrameCadastroContaReceber3 {

    public FrameCadastroContaReceberSimplificada(Window window, boolean modal) {
        super(window, modal);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        carregarCentroCustoPadrao();
    }

    /**
     * Holds the default after the first successful lookup; a null result or an exception, which is
     * only printed, leaves it null, so later calls retry and set the field to null meanwhile.
     */
    CentroCusto ccPadrao = null;

    public void carregarCentroCustoPadrao() {
        if (ccPadrao == null) {
            CentroCusto cc = new CentroCusto();
            cc.setIdCliente(Session.getOrganizacao().getIdCliente());
            try {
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
        lovCentroCusto.setObject(ccPadrao);
    }

    @Override
    public void limparCampos() {
        super.limparCampos();
        // Called after the parent's clear so the default is not wiped again.
        carregarCentroCustoPadrao();
    }
}
