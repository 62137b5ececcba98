/*
 * Lists services ordered by description, optionally narrowed to those linked to a chosen payment
 * plan. refresh asks populaObjeto for the filter object, and populaObjeto also rebuilds the shared
 * where field, so it must run before the query that reads where. setPlanoPagamento only stores the
 * plan, so callers call refresh afterwards to reload.
 */
package financeiro.gui.components.combo;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.Servico;

import java.util.ArrayList;
import java.util.List;

import swa.persistency.manager.ObjectManager;

public class ComboBoxServico extends AbstractComboBoxFlex {

    protected String where;
    protected PlanoPagamento planoPagamento;

    public ComboBoxServico() {
        // The label pattern combines idServico and descricao; the key is idServico.
        super(new ArrayList(0), "idServico# - #descricao", "idServico");
        refresh();
    }

    public void refresh() {
        this.clear();

        try {
            ObjectManager manager = FacadeFactoryLocal.newInstance(ObjectManager.class);
            // Called before where is read, because populaObjeto overwrites that field on each
            // call.
            Servico servico = populaObjeto();

            List<Servico> servicos = new ArrayList<Servico>(0);
            if (servico != null) {
                servicos.addAll(manager.findByOthersFields(servico, Session.getUsuario(), where, " s.descricao ASC ", null));
                this.setDados((ArrayList) servicos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addItemTodos(ArrayList objetos) {
    }

    @Override
    public Servico populaObjeto() {
        where = " 1 = 1 ";
        // With a plan that has an id, a subquery over tb_plano_pagamento_servico keeps only
        // services linked to that plan. Without one, where stays " 1 = 1 " and every service
        // matches.
        if (planoPagamento != null && planoPagamento.getIdPlanoPagamento() != null) {
            where += " and s.id_servico in ( "
                    + " select "
                    + "\t\ts.id_servico "
                    + " from "
                    + "\t\ttb_plano_pagamento_servico pps "
                    + " where "
                    + "\t\t pps.id_plano_pagamento = '" + planoPagamento.getIdPlanoPagamento() + "' "
                    + "\t\t and pps.id_servico = s.id_servico "
                    + " ) ";
        }

        return new Servico();
    }

    @Override
    public Servico getObject() {
        Servico servico = (Servico) super.getObject();
        // A selection without idServico counts as no selection.
        if (servico != null && servico.getIdServico() != null) {
            return servico;
        }
        return null;
    }

    public void setPlanoPagamento(PlanoPagamento planoPagamento) {
        this.planoPagamento = planoPagamento;
    }

}
