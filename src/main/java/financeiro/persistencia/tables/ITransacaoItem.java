/*
 * Serializable contract for an item that produces financial transactions: its value, description,
 * reference, payer, agreement, account plan, operation, charge type, cost centers, payment method,
 * project, contract service and the transactions attached to it.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.util.ArrayList;

public interface ITransacaoItem extends Serializable {
	/**
	 * String codes whose text names how an item's value is placed over installments: all on the
	 * first one, split across all of them, or split from the second one on.
	 */
	public static final String UNICA_PRIMEIRA_PARCELA = "UNICA_PRIMEIRA_PARCELA";
	public static final String RATEAR_ENTRE_PARCELAS = "RATEAR_ENTRE_PARCELAS";
	public static final String RATEAR_PARTIR_SEGUNDA_PARCELA = "RATEAR_PARTIR_SEGUNDA_PARCELA";

	public Double valor();

	public void setValor(Double valor);
	
	public String descricao();

	public Integer idReferencia();

	public String tipoReferencia();

	public Integer getIdPagador();

	public String getTipoPagador();
	
	public Integer getIdConvenio();

	public Integer idPlanoConta();

	public String operacao();

	public String getTipoCobranca();

	public Integer aplicaConvenio();

	public Integer aplicaResponsaveis();
	
	public ArrayList<ICentroCusto> getCentrosCusto();
	
	/**
	 * Only the payment method, value, transactions, project and contract service have setters;
	 * every other property is read-only through this contract.
	 */
	public void setFormaPagamento(FormaPagamento fp);
	
	public FormaPagamento getFormaPagamento();
	
	public ArrayList<Transacao> getTransacoes();
	
	public void setTransacoes(ArrayList<Transacao> transacoes);
	
	public Integer getIdProjeto();
	
	public void setIdProjeto(Integer idProjeto);
	
	public Integer getIdContratoServico();
	
	public void setIdContratoServico(Integer idContratoServico);
}
