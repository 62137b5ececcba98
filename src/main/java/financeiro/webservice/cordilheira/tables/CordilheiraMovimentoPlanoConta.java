/*
 * Maps one row of tb_cordilheira_movimento_plano_conta: a dated value posted to a plan account
 * within a financial consolidation, with its movement type, accounting and cash account codes,
 * transaction, supplier and invoice data. Its id is the parent key that
 * tb_cordilheira_movimento_contabil entries join on. Those joins read tipoMovimento,
 * descTransacao, notaFiscal and codigoFornecedor from this table. Here those values are @Field
 * columns, while year, month, plan and conversion details come from joined aliases.
 */
package financeiro.webservice.cordilheira.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Plan, consolidation and v_mes are inner joins, so a row missing any of them is not listed. The
 * conversion cc and the mapping ccc are left joins, so rows with no conversion still appear, with
 * codigoConversao and descConversao null. No getter reads from ccc. If tb_cordilheira_plano_conta
 * held two rows for one plan, each movement would be listed twice. The where clause repeats the pc
 * join condition.
 */
@Table(value = "tb_cordilheira_movimento_plano_conta", generator = "gen_tb_cordilheira_movimento_plano_conta", excludeFields = "")
@QueryDefault(
	alias = "mcc", 
	from = " tb_cordilheira_movimento_plano_conta mcc"+
		   " inner join tb_plano_conta pc on pc.id_plano_conta = mcc.id_plano_conta"+
		   " inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = mcc.id_consolidacao_financeira"+
		   " inner join v_mes mes on mes.nr = cf.mes"+
		   " left join tb_cordilheira_conversao_contabil cc on cc.id_cordilheira_conversao_contabil = mcc.id_cordilheira_conversao_contabil"+
		   " left join tb_cordilheira_plano_conta ccc on ccc.id_plano_conta = mcc.id_plano_conta ",
		    
	where = " pc.id_plano_conta = mcc.id_plano_conta "
)
public class CordilheiraMovimentoPlanoConta extends Base {
	private Integer idCordilheiraMovimentoPlanoConta;
	private Integer idPlanoConta;
	private Integer idTransacao;
	private Integer idConsolidacaoFinanceira;
	private Integer idCordilheiraConversaoContabil;
	private Date dataMovimento;
	private Double valorMovimento;
	
	/**
	 * Each of these fourteen public string codes equals its own constant name, so stored text and
	 * constant read the same.
	 */
	public static String RECEITA_PREVISTA_MES = "RECEITA_PREVISTA_MES";
	public static String RECEBIMENTOS_MES = "RECEBIMENTOS_MES";
	public static String RECEBIMENTOS_ATRASO = "RECEBIMENTOS_ATRASO";
	public static String RECEBIMENTOS_ANTECIPADO = "RECEBIMENTOS_ANTECIPADO";
	public static String ABATIMENTO_CONVENIO = "ABATIMENTO_CONVENIO";
	public static String CANCELAMENTO = "CANCELAMENTO";
	public static String BAIXA_ACORDO = "BAIXA_ACORDO";
	
	/**
	 * These seven codes pair one for one with the seven above and are named with DESPESA or
	 * DESPESAS.
	 */
	public static String DESPESA_PREVISTA_MES = "DESPESA_PREVISTA_MES";
	public static String DESPESAS_MES = "DESPESAS_MES";
	public static String DESPESAS_ATRASO = "DESPESAS_ATRASO";
	public static String DESPESAS_ANTECIPADO = "DESPESAS_ANTECIPADO";
	public static String DESPESAS_ABATIMENTO_CONVENIO = "DESPESAS_ABATIMENTO_CONVENIO";
	public static String DESPESAS_CANCELAMENTO = "DESPESAS_CANCELAMENTO";
	public static String DESPESAS_BAIXA_ACORDO = "DESPESAS_BAIXA_ACORDO";	
		
	private String tipoMovimento;
	/**
	 * Account codes are stored per movement as columns of this table, separate from the plan
	 * mapping held in tb_cordilheira_plano_conta.
	 */
	private String contaContabil;
	private String contaCaixa;
	
	private Integer antecipado;
	private Integer conciliado;
	
	private Integer ano;
	private Integer mes;
	private String descMes;
	private String planoConta;
	private String codigoPlanoConta;
	
	private String indice;
	private String operacao;	
	private String descTransacao;
	
	// descricao/nome do plano de conta que devera ser lancado na conversao contabil
	private Integer codigoConversao;
	private String descConversao;
	
	private String codigoFornecedor;
	private String notaFiscal;
	
	
	/**
	 * Primary key; entries in tb_cordilheira_movimento_contabil point to it through
	 * id_cordilheira_movimento_plano_conta.
	 */
	@Field(value = "id_cordilheira_movimento_plano_conta", isPrimaryKey = true)
	public Integer getIdCordilheiraMovimentoPlanoConta() {
		return idCordilheiraMovimentoPlanoConta;
	}
	public void setIdCordilheiraMovimentoPlanoConta(
			Integer idCordilheiraMovimentoPlanoConta) {
		this.idCordilheiraMovimentoPlanoConta = idCordilheiraMovimentoPlanoConta;
	}
	
	@Field(value = "id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}
	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}
	
	@Field(value = "data_movimento")
	public Date getDataMovimento() {
		return dataMovimento;
	}
	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}
	
	@Field(value = "valor_movimento")
	public Double getValorMovimento() {
		return valorMovimento;
	}
	public void setValorMovimento(Double valorMovimento) {
		this.valorMovimento = valorMovimento;
	}
	
	@Field(value = "tipo_movimento")
	public String getTipoMovimento() {
		return tipoMovimento;
	}
	public void setTipoMovimento(String tipoMovimento) {
		this.tipoMovimento = tipoMovimento;
	}
	
	/**
	 * Year and month belong to the consolidation cf, so every movement in one consolidation
	 * reports the same period.
	 */
	@Lookup(columnAlias = "cf", column = "ano", alias = "ano")
	public Integer getAno() {
		return ano;
	}
	public void setAno(Integer ano) {
		this.ano = ano;
	}
	
	@Lookup(columnAlias = "cf", column = "mes", alias = "mes")
	public Integer getMes() {
		return mes;
	}
	public void setMes(Integer mes) {
		this.mes = mes;
	}
	
	@Lookup(columnAlias = "mes", column = "sigla", alias = "descMes")
	public String getDescMes() {
		return descMes;
	}
	public void setDescMes(String descMes) {
		this.descMes = descMes;
	}
	
	@Lookup(columnAlias = "pc", column = "descricao", alias = "planoConta")
	public String getPlanoConta() {
		return planoConta;
	}
	public void setPlanoConta(String planoConta) {
		this.planoConta = planoConta;
	}
	
	@Lookup(columnAlias = "pc", column = "codigo", alias = "codigoPlanoConta")
	public String getCodigoPlanoConta() {
		return codigoPlanoConta;
	}
	public void setCodigoPlanoConta(String codigoPlanoConta) {
		this.codigoPlanoConta = codigoPlanoConta;
	}
	
	@Lookup(columnAlias = "pc", column = "indice", alias = "indice")
	public String getIndice() {
		return indice;
	}
	public void setIndice(String indice) {
		this.indice = indice;
	}
	
	/**
	 * This is an own column here, left-joined to cc, so a null or unmatched id still lists the
	 * movement.
	 */
	@Field(value = "id_cordilheira_conversao_contabil")
	public Integer getIdCordilheiraConversaoContabil() {
		return idCordilheiraConversaoContabil;
	}
	
	public void setIdCordilheiraConversaoContabil(Integer idCordilheiraConversaoContabil) {
		this.idCordilheiraConversaoContabil = idCordilheiraConversaoContabil;
	}	
	
	@Lookup(columnAlias = "cc", column = "codigo", alias = "codigoConversao")
	public Integer getCodigoConversao() {
		return codigoConversao;
	}
	
	public void setCodigoConversao(Integer codigoConversao) {
		this.codigoConversao = codigoConversao;
	}
	
	@Lookup(columnAlias = "cc", column = "descricao", alias = "descConversao")
	public String getDescConversao() {
		return descConversao;
	}

	public void setDescConversao(String descConversao) {
		this.descConversao = descConversao;
	}
	
	@Field(value = "conta_contabil")
	public String getContaContabil() {
		return contaContabil;
	}
	
	public void setContaContabil(String contaContabil) {
		this.contaContabil = contaContabil;
	}
	
	@Field(value = "conta_caixa")
	public String getContaCaixa() {
		return contaCaixa;
	}
	public void setContaCaixa(String contaCaixa) {
		this.contaCaixa = contaCaixa;
	}
	
	/**
	 * Alias and column are split so that, read as alias.column like every other lookup, they form
	 * case when pc.operacao = 'SOMA' then '+' else '-' end. A plan with operacao 'SOMA' yields
	 * '+'. Any other value, including null, yields '-', because a comparison with null is not
	 * true. Moving text between the two attributes breaks the expression.
	 */
	@Lookup(columnAlias = "case when pc", column = "operacao = 'SOMA' then '+' else '-' end", alias = "operacao")
	public String getOperacao() {
		return operacao;
	}
	
	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}
	
	@Field(value = "antecipado")
	public Integer getAntecipado() {
		return antecipado;
	}
	public void setAntecipado(Integer antecipado) {
		this.antecipado = antecipado;
	}
	
	@Field(value = "conciliado")
	public Integer getConciliado() {
		return conciliado;
	}
	public void setConciliado(Integer conciliado) {
		this.conciliado = conciliado;
	}
	
	/**
	 * A column of this table that no join in the default query uses.
	 */
	@Field(value="id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	/**
	 * Stored on this row and read by CordilheiraMovimentoContabil through its mpc join, so the
	 * stored value is what every linked entry shows.
	 */
	@Field(value = "desc_transacao")
	public String getDescTransacao() {
		return descTransacao;
	}
	public void setDescTransacao(String descTransacao) {
		this.descTransacao = descTransacao;
	}
	
	@Field(value = "codigo_fornecedor")
	public String getCodigoFornecedor() {
		return codigoFornecedor;
	}
	
	public void setCodigoFornecedor(String codigoFornecedor) {
		this.codigoFornecedor = codigoFornecedor;
	}
	
	@Field(value = "nota_fiscal")
	public String getNotaFiscal() {
		return notaFiscal;
	}
	
	public void setNotaFiscal(String notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
	
}
