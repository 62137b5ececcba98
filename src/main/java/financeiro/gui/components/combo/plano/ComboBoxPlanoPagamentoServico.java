/*
 * Fills a combo box with the services of one payment plan, headed by a placeholder entry.
 * setPlanoPagamento only stores the plan, so refresh must be called afterwards to reload. refresh
 * builds a filter holding the plan id through populaObjeto, queries with the session user ordered
 * by description, and hands the placeholder plus the results to setDados. getObject hides the
 * placeholder by returning null for any item without a service id.
 */
package financeiro.gui.components.combo.plano;

import base.gui.components.combo.AbstractComboBoxFlex;
import base.security.Session;

import financeiro.persistencia.tables.PlanoPagamento;
import financeiro.persistencia.tables.PlanoPagamentoServico;

import java.util.ArrayList;

public class ComboBoxPlanoPagamentoServico extends AbstractComboBoxFlex {

	protected PlanoPagamento planoPagamento;

	public ComboBoxPlanoPagamentoServico() {
		super(new ArrayList<PlanoPagamentoServico>(0), "idPlanoPagamentoServico# - #_servico# - #grupo", "idPlanoPagamentoServico");
		// No plan is set yet, so this first refresh leaves only the placeholder.
		refresh();
	}

	public void refresh() {
		clear();
		ArrayList<PlanoPagamentoServico> servicos = new ArrayList<>(0);
		addItemTodos(servicos);
		try {
			PlanoPagamentoServico pps = populaObjeto();
			if (pps != null) {
				ArrayList result = with().findByOthersFields(pps, Session.getUsuario(), null, " s.descricao ASC ", null);
				servicos.addAll(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the catch, so a failed query still leaves the placeholder.
		setDados(servicos);
	}

	public void addItemTodos(ArrayList objetos) {
		PlanoPagamentoServico servico = new PlanoPagamentoServico();
		// The placeholder has no service id, which is how getObject recognises it.
		servico.set_servico("-- Selecione um Serviço --");
		servico.setGrupo("");
		objetos.add(servico);
	}

	@Override
	public PlanoPagamentoServico populaObjeto() {
		if (planoPagamento != null && planoPagamento.getIdPlanoPagamento() != null) {
			PlanoPagamentoServico pps = new PlanoPagamentoServico();
			pps.setIdPlanoPagamento(planoPagamento.getIdPlanoPagamento());
			return pps;
		}
		return null;
	}

	@Override
	public PlanoPagamentoServico getObject() {
		PlanoPagamentoServico servico = (PlanoPagamentoServico) super.getObject();
		if (servico != null && servico.getIdServico() != null) {
			return servico;
		}
		return null;
	}

	public void setPlanoPagamento(PlanoPagamento planoPagamento) {
		this.planoPagamento = planoPagamento;
	}
}
