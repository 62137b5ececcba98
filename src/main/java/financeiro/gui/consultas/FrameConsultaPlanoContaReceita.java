/*
 * Restricts the plan-of-account dialog to revenue plans by replacing the base select and the
 * result class with PlanoContaReceita. Everything else, including getWhere with its client and
 * status filters and the block on synthetic plans, comes from FrameConsultaPlanoConta.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;

import financeiro.persistencia.tables.PlanoContaReceita;

import java.awt.Window;

import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.plano.conta")
public class FrameConsultaPlanoContaReceita extends FrameConsultaPlanoConta {
	
	public FrameConsultaPlanoContaReceita(Window owner, boolean modal) {
		super(owner, modal);
	}

	public FrameConsultaPlanoContaReceita(Window owner, boolean modal,
			IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}

	@Override
	protected String getTitulo() {
		return "Consulta Plano de Conta - Receitas";
	}
	

	@Override
	protected String getQuery() {
		return new PlanoContaReceita().toSelect();
	}
	
	@Override
	protected Class getClasse() {
		return PlanoContaReceita.class;
	}
	
}
