package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.PlanoPagamentoCategoria;

import java.util.ArrayList;

import swa.persistency.manager.ObjectManager;

/**
 * <p> Título: ComboBoxPlanoPagamentoCategoria.java </p>
 */
public class ComboBoxPlanoPagamentoCategoria extends AbstractComboBoxFlex<PlanoPagamentoCategoria> {

    public ComboBoxPlanoPagamentoCategoria() {
        // Items are shown by descricao and keyed by idPlanoPagamentoCategoria.
        super(new ArrayList(), "descricao", "idPlanoPagamentoCategoria");
        // Must run before refresh, because refresh reads isItemTodos to decide whether the first
        // load gets a placeholder.
        setItemTodos(false);
        refresh();
    }

    @Override
    public void changeSelectionEvent() {
    }

    public void refresh() {
        this.clear();
        ArrayList<PlanoPagamentoCategoria> dados = new ArrayList(0);
        if (this.isItemTodos()) {
            addItemTodos(dados);
        }

        PlanoPagamentoCategoria obj = populaObjeto();
        // On null the combo stays cleared and setDados is not called.
        if (obj == null) {
            return;
        }

        try {
            ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
            String where = " 1=1 ";
            ArrayList<PlanoPagamentoCategoria> motivos = om.findByOthersFields(obj, Session.getUsuario(), where,
                    " cat.descricao ", null);
            dados.addAll(motivos);
            setDados(dados);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PlanoPagamentoCategoria populaObjeto() {
        PlanoPagamentoCategoria cat = new PlanoPagamentoCategoria();
        cat.setId_org(Session.getOrganizacao().getId_org());
        return cat;
    }

    @Override
    public PlanoPagamentoCategoria getObject() {
        PlanoPagamentoCategoria cat = (PlanoPagamentoCategoria) super.getObject();
        // The placeholder built by addItemTodos has no id, so selecting it yields null.
        if (cat != null && cat.getIdPlanoPagamentoCategoria() != null) {
            return cat;
        }
        return null;
    }

    public void addItemTodos(ArrayList<PlanoPagamentoCategoria> dados) {
        PlanoPagamentoCategoria obj = new PlanoPagamentoCategoria();
        obj.setDescricao("-- Todos --");
        dados.add(obj);

    }

}
