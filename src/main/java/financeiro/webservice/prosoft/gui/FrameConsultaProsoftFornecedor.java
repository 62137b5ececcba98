/*
 * Prosoft supplier lookup window that reuses the accounting supplier search of its parent, under
 * its own permission key and title.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameConsultaContabilFornecedor;

import java.awt.Window;

import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value="prosoft.integracao.fornecedor")
public class FrameConsultaProsoftFornecedor extends FrameConsultaContabilFornecedor {

	public FrameConsultaProsoftFornecedor(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	/**
	 * Given a result receiver, the search runs right away, unlike the two-argument constructor.
	 */
	public FrameConsultaProsoftFornecedor(java.awt.Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
		pesquisar();
	}
	
	@Override
	protected String getTitulo() {
		return "Prosoft - Consulta de Fornecedores";
	}
}
