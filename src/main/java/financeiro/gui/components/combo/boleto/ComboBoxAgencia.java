package financeiro.gui.components.combo.boleto;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.lov.BancoLov;
import financeiro.persistencia.tables.Agencia;
import financeiro.persistencia.tables.Banco;

import java.rmi.RemoteException;
import java.util.ArrayList;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class ComboBoxAgencia extends AbstractComboBoxFlex {

    protected Banco banco;

    protected BancoLov lovBanco;

    public ComboBoxAgencia() {
        super(new ArrayList(0), "idAgencia# - #nome# - #numero", "idAgencia");
        refresh();
    }

    /**
     * Passing false skips the initial load, and the combo stays empty until refresh is called.
     */
    public ComboBoxAgencia(boolean isTriggerRefresh) {
        super(new ArrayList(0), "idAgencia# - #nome# - #numero", "idAgencia");
        if (isTriggerRefresh) {
            refresh();
        }
    }

    public void refresh() {
        this.clear();
        ArrayList<Agencia> agencias = new ArrayList(0);
        // Added first so the placeholder sits at the top of the list.
        addItemTodos(agencias);
        Agencia agencia = (Agencia) populaObjeto();
        if (agencia != null) {
            try {
                ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
                // The where string is empty, so only the bank id carried by the filter object
                // narrows the query.
                ArrayList al = om.findByOthersFields(agencia, Session.getUsuario(), "", "tb_agencia.nome", null);
                agencias.addAll(al);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (GenericException e) {
                e.printStackTrace();
            }
        }
        setDados(agencias);
    }

    public void addItemTodos(ArrayList agencias) {
        Agencia agencia = new Agencia();
        if (this.itemTodos) {
            agencia.setNome("-- Todos --");
            agencias.add(agencia);
        }
    }

    @Override
    public Object populaObjeto() {
        Agencia agencia = new Agencia();
        // Returns null when no bank is chosen, which tells refresh to skip the query.
        if (lovBanco != null && lovBanco.getObject() != null) {
            if (lovBanco != null && lovBanco.getObject() != null) {
                agencia.setIdBanco(lovBanco.getObject().getIdBanco());
            }
            return agencia;
        }
        return null;
    }

    @Override
    public Agencia getObject() {
        Agencia agencia = (Agencia) super.getObject();
        if (agencia != null && agencia.getIdAgencia() != null) {
            return agencia;
        }
        return null;
    }

    public BancoLov getLovBanco() {
        return lovBanco;
    }

    public void setLovBanco(BancoLov lovBanco) {
        this.lovBanco = lovBanco;
    }

}
