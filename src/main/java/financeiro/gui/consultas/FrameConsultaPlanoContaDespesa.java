/*
 * Restricts the plan-of-account dialog to expense plans by replacing the base select and the
 * result class with PlanoContaDespesa. Filters, columns, ordering, the status combo and the
 * synthetic-plan check all come from FrameConsultaPlanoConta.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;

import financeiro.persistencia.tables.PlanoContaDespesa;

import java.awt.Window;

import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.plano.conta")
public class FrameConsultaPlanoContaDespesa extends FrameConsultaPlanoConta {
	
	public FrameConsultaPlanoContaDespesa(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaPlanoContaDespesa(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta Plano de Conta - Despesas";
	}
	
	@Override
	protected String getQuery() {
		return new PlanoContaDespesa().toSelect();
	}
	
	@Override
	protected Class getClasse() {
		return PlanoContaDespesa.class;
	}
	
	
}
