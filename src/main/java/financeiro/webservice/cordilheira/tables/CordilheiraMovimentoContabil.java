/*
 * Maps one row of tb_cordilheira_movimento_contabil to a bean for the swa persistency layer: a
 * single dated entry with a value, an order, and debit and credit account codes. Getters marked
 * @Field belong to that table. Getters marked @Lookup read columns from the tables joined in the
 * default query, reaching the plan, the financial consolidation and its month through the parent
 * tb_cordilheira_movimento_plano_conta row. Debit and credit account descriptions are found by
 * account code. The getters' annotations carry the mapping, so a new column needs an annotated
 * getter.
 */
package financeiro.webservice.cordilheira.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join up to cc is inner, so an entry is listed only when its plan movement, plan,
 * consolidation, v_mes month row and conversion all exist. An entry whose
 * id_cordilheira_conversao_contabil is null drops out. The two account joins are left joins, so an
 * unknown debit or credit code still lists the entry, with descDebito or descCredito null. The
 * where clause repeats the pc join condition and adds no further restriction.
 */
@Table(value = "tb_cordilheira_movimento_contabil", generator = "gen_tb_cordilheira_movimento_contabil", excludeFields = "")
@QueryDefault(
	alias = "mc", 
	from = " tb_cordilheira_movimento_contabil mc"+ 
		   " inner join tb_cordilheira_movimento_plano_conta mpc"+
		   " on mpc.id_cordilheira_movimento_plano_conta = mc.id_cordilheira_movimento_plano_conta"+ 
		   " inner join tb_plano_conta pc on pc.id_plano_conta = mpc.id_plano_conta"+
		   " inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = mpc.id_consolidacao_financeira"+
		   " inner join v_mes mes on mes.nr = cf.mes"+
		   " inner join tb_cordilheira_conversao_contabil cc on cc.id_cordilheira_conversao_contabil = mc.id_cordilheira_conversao_contabil"+ 
		   " left join tb_cordilheira_conta_contabil con_deb on con_deb.codigo = mc.conta_debito"+
		   " left join tb_cordilheira_conta_contabil con_cre on con_cre.codigo = mc.conta_credito ",		   		   
		   where = " pc.id_plano_conta = mpc.id_plano_conta "
)
public class CordilheiraMovimentoContabil extends Base {
	
	private Integer idCordilheiraMovimentoContabil;
	/**
	 * Foreign key to the parent tb_cordilheira_movimento_plano_conta row (alias mpc). The default
	 * query joins through it to reach plan, consolidation, transaction and supplier data.
	 */
	private Integer idCordilheiraMovimentoPlanoConta;
	private Integer idCordilheiraConversaoContabil;
	private Integer idCordilheiraConversaoContabilMovimento;
	private Date dataMovimento;
	private Double valorMovimento;
	private Integer ordem;
	private String contaDebito;
	private String contaCredito;
	private String tipoMovimento;
	
	private Integer idConsolidacaoFinanceira;	
	private Integer ano;
	private Integer mes;
	private String descMes;
		
	private Integer idPlanoConta;
	private String planoConta;
	private String codigoPlanoConta;
	private String indice;
	
	private Integer codigoConversao;
	private String descConversao;
	
	private String descDebito; // conta contabil debito
	private String descCredito; // conta contabil credito
	
	/**
	 * Transaction description, invoice and supplier code are read from the parent mpc row, so
	 * every entry under the same plan movement shows the same three values.
	 */
	private String descTransacao;
	private String notaFiscal;
	private String codigoFornecedor;
	
	
	@Field(value = "id_cordilheira_movimento_plano_conta")
	public Integer getIdCordilheiraMovimentoPlanoConta() {
		return idCordilheiraMovimentoPlanoConta;
	}
	public void setIdCordilheiraMovimentoPlanoConta(
			Integer idCordilheiraMovimentoPlanoConta) {
		this.idCordilheiraMovimentoPlanoConta = idCordilheiraMovimentoPlanoConta;
	}
	
	/**
	 * Read from pc after the join through mpc, so it always names the parent plan movement's plan,
	 * not a value stored on this entry.
	 */
	@Lookup(columnAlias = "pc", column = "id_plano_conta", alias = "idPlanoConta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}
	
	@Lookup(columnAlias = "cf", column = "id_consolidacao_financeira", alias = "idConsolidacaoFinanceira")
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
	
	/**
	 * The movement type is stored on the parent plan movement (mpc) and is shared by all of its
	 * entries.
	 */
	@Lookup(columnAlias = "mpc", column = "tipo_movimento", alias = "tipoMovimento")
	public String getTipoMovimento() {
		return tipoMovimento;
	}
	public void setTipoMovimento(String tipoMovimento) {
		this.tipoMovimento = tipoMovimento;
	}
	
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
	
	/**
	 * Month abbreviation from v_mes, matched by cf.mes against mes.nr. A consolidation month with
	 * no v_mes row removes the entry, because that join is inner.
	 */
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
	
	@Field(value = "id_cordilheira_conversao_contabil")
	public Integer getIdCordilheiraConversaoContabil() {
		return idCordilheiraConversaoContabil;
	}
	
	public void setIdCordilheiraConversaoContabil(Integer idCordilheiraConversaoContabil) {
		this.idCordilheiraConversaoContabil = idCordilheiraConversaoContabil;
	}
	
	/**
	 * Conversion code and description come from cc, reached through this entry's own
	 * id_cordilheira_conversao_contabil rather than through mpc.
	 */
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
	
	@Field(value = "id_cordilheira_movimento_contabil", isPrimaryKey = true)
	public Integer getIdCordilheiraMovimentoContabil() {
		return idCordilheiraMovimentoContabil;
	}
	public void setIdCordilheiraMovimentoContabil(Integer idCordilheiraMovimentoContabil) {
		this.idCordilheiraMovimentoContabil = idCordilheiraMovimentoContabil;
	}
	
	@Field()
	public Integer getOrdem() {
		return ordem;
	}
	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}
	
	/**
	 * Account codes are plain text that the default query matches against
	 * tb_cordilheira_conta_contabil.codigo to fill descDebito and descCredito.
	 */
	@Field(value = "conta_debito")
	public String getContaDebito() {
		return contaDebito;
	}
	public void setContaDebito(String contaDebito) {
		this.contaDebito = contaDebito;
	}
	
	@Field(value = "conta_credito")
	public String getContaCredito() {
		return contaCredito;
	}
	public void setContaCredito(String contaCredito) {
		this.contaCredito = contaCredito;
	}
	
	/**
	 * Null when the debit code is null or has no row in tb_cordilheira_conta_contabil, because
	 * con_deb is a left join.
	 */
	@Lookup(columnAlias = "con_deb", column = "descricao", alias = "descDebito")
	public String getDescDebito() {
		return descDebito;
	}
	public void setDescDebito(String descDebito) {
		this.descDebito = descDebito;
	}
	
	/**
	 * Follows the same rule as descDebito, through the con_cre left join.
	 */
	@Lookup(columnAlias = "con_cre", column = "descricao", alias = "descCredito")
	public String getDescCredito() {
		return descCredito;
	}
	public void setDescCredito(String descCredito) {
		this.descCredito = descCredito;
	}
		
	@Field(value = "id_cordilheira_conversao_contabil_movimento")
	public Integer getIdCordilheiraConversaoContabilMovimento() {
		return idCordilheiraConversaoContabilMovimento;
	}
	
	public void setIdCordilheiraConversaoContabilMovimento(Integer idCordilheiraConversaoContabilMovimento) {
		this.idCordilheiraConversaoContabilMovimento = idCordilheiraConversaoContabilMovimento;
	}
	
	@Lookup(columnAlias = "mpc", column = "desc_transacao", alias = "descTransacao")
	public String getDescTransacao() {
		return descTransacao;
	}
	
	public void setDescTransacao(String descTransacao) {
		this.descTransacao = descTransacao;
	}
	
	@Lookup(columnAlias = "mpc", column = "nota_fiscal", alias = "notaFiscal")
	public String getNotaFiscal() {
		return notaFiscal;
	}
	
	public void setNotaFiscal(String notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
	
	@Lookup(columnAlias = "mpc", column = "codigo_fornecedor", alias = "codigoFornecedor")
	public String getCodigoFornecedor() {
		return codigoFornecedor;
	}
	
	public void setCodigoFornecedor(String codigoFornecedor) {
		this.codigoFornecedor = codigoFornecedor;
	}
}
