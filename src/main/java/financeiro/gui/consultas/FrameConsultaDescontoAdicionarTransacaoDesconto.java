/*
 * Desconto search that keeps every filter of FrameConsultaDesconto and also hides the discounts
 * already linked to one transaction.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;

import financeiro.persistencia.tables.Desconto;
import financeiro.persistencia.tables.Transacao;

import java.awt.Window;

import jdaap.gui.consulta.IResultConsulta;

@Permissao(type = "FORM", value = "consulta.desconto")
public class FrameConsultaDescontoAdicionarTransacaoDesconto extends FrameConsultaDesconto {

	private final Transacao transacao;
	
	public FrameConsultaDescontoAdicionarTransacaoDesconto(Window owner, boolean modal, IResultConsulta<Desconto> resultConsulta, Transacao transacao) {
		super(owner, modal, resultConsulta);
		this.transacao = transacao;
	}
	
	@Override
	protected String getWhere() {
		// Starts from the parent's fragment so the organization, status and calculation-type
		// filters still apply. The transaction must be non-null here, and its id is appended
		// unquoted as a number.
		String where = super.getWhere();
		where += " and de.id_desconto not in (select x.id_desconto from tb_transacao_desconto x where x.id_transacao = " +transacao.getIdTransacao()+")";
		return where;
	}

	@Override
	protected String getTitulo() {
		return "Adicionar Desconto a Transação";
	}

}
