/*
 * Maps one row of tb_transacao_auditoria, keyed by transaction id, to a bean that the swa
 * persistency layer fills from the annotations on its getters. @Field getters bind the audit row's
 * own stored amounts: the transaction-side values and the accounting-side values ending in CC.
 * @Lookup getters pull data from the tables joined in the default query: the transaction, its
 * payer profile and its organization. The inc getters are 0/1 mismatch flags that SQL computes
 * from pairs of stored amounts. Setters only store what they receive, and no Java method compares
 * or derives anything.
 */
package financeiro.persistencia.tables.gestao;

import java.util.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The default query inner-joins the transaction, the profile that is the transaction's payer
 * (t.id_pagador) and the organization, so that query returns no audit row whose transaction, payer
 * or organization is missing; the where clause restates the transaction join condition.
 */
@Table(value = "tb_transacao_auditoria", generator = "gen_tb_transacao_auditoria", excludeFields = "")
@QueryDefault(
		alias = "ta",
		from = " tb_transacao_auditoria ta " + 
				"inner join tb_transacao t on t.id_transacao = ta.id_transacao " + 
				"inner join tb_perfil pf on pf.id_perfil = t.id_pagador " +
				"inner join tb_org o on o.id_org = t.id_org ",
		where = " t.id_transacao = ta.id_transacao "
	)
public class TransacaoAuditoria extends Base {
	private Integer idTransacao;
	private Integer idPerfil;
	private String nome;
	private Date dataVencimento;
	private String status;
	private String situacao;
	private String operacaoTransacao;

	private Double valorOriginal;
	private Double valor;
	private Double valorConvenios;
	private Double somaItensBruto;
	private Double somaItensLiquido;
	private Double valorPago;
	private Double valorEncargos;
	private Double valorDescontos;
	
	// valores contábeis
	private Double valorBrutoCC;
	private Double valorLiquidoCC;
	private Double valorConveniosCC;
	private Double valorPagoCC;
	private Double valorEncargosCC;
	private Double valorDescontosCC;

	// diferenças
	private Integer incOriginal;
	private Integer incValor;
	private Integer incConvenios;
	private Integer incSomaItensBruto;
	private Integer incSomaItensLiquido;
	private Integer incPago;
	private Integer incEncargos;
	private Integer incDescontos;

	// diferenças contábeis
	private Integer incBrutoCC;
	private Integer incLiquidoCC;
	private Integer incConveniosCC;
	private Integer incPagoCC;
	private Integer incEncargosCC;
	private Integer incDescontosCC;

	private String organizacao;

	
	/**
	 * The key is the transaction id itself, so audit rows are identified by their transaction, and
	 * this is the same value the default query joins on to tb_transacao.
	 */
	@Field(value = "id_transacao", isPrimaryKey = true)
	public Integer getIdTransacao() {
		return idTransacao;
	}
	
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	/**
	 * Read from the joined profile row (pf), which is the transaction's payer, not from a column
	 * of the audit table.
	 */
	@Lookup(alias = "idPerfil", column = "id_perfil", columnAlias = "pf")
	public Integer getIdPerfil() {
		return idPerfil;
	}
	
	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}
	
	@Lookup(alias = "nome", column = "nome", columnAlias = "pf")
	public String getNome() {
		return nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * The due date, status and situation below come from the transaction row (alias t) rather than
	 * from the audit row.
	 */
	@Lookup(alias = "dataVencimento", column = "data_vencimento", columnAlias = "t")
	public Date getDataVencimento() {
		return dataVencimento;
	}
	
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}
	
	@Lookup(alias = "status", column = "status", columnAlias = "t")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	@Lookup(alias = "situacao", column = "situacao", columnAlias = "t")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	/**
	 * The amounts from here down to getValorDescontosCC are columns of the audit row itself; as
	 * Double wrappers they can be null, which the inc expressions treat as 0.
	 */
	@Field("valor_original")
	public Double getValorOriginal() {
		return valorOriginal;
	}

	public void setValorOriginal(Double valorOriginal) {
		this.valorOriginal = valorOriginal;
	}

	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("valor_convenios")
	public Double getValorConvenios() {
		return valorConvenios;
	}

	public void setValorConvenios(Double valorConvenios) {
		this.valorConvenios = valorConvenios;
	}

	@Field("soma_itens_bruto")
	public Double getSomaItensBruto() {
		return somaItensBruto;
	}

	public void setSomaItensBruto(Double somaItensBruto) {
		this.somaItensBruto = somaItensBruto;
	}

	@Field("soma_itens_liquido")
	public Double getSomaItensLiquido() {
		return somaItensLiquido;
	}

	public void setSomaItensLiquido(Double somaItensLiquido) {
		this.somaItensLiquido = somaItensLiquido;
	}

	@Field("valor_pago")
	public Double getValorPago() {
		return valorPago;
	}

	public void setValorPago(Double valorPago) {
		this.valorPago = valorPago;
	}

	@Field("valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	@Field("valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	// Valores contábeis
	@Field("valor_bruto_cc")
	public Double getValorBrutoCC() {
		return valorBrutoCC;
	}

	public void setValorBrutoCC(Double valorBrutoCC) {
		this.valorBrutoCC = valorBrutoCC;
	}

	@Field("valor_liquido_cc")
	public Double getValorLiquidoCC() {
		return valorLiquidoCC;
	}

	public void setValorLiquidoCC(Double valorLiquidoCC) {
		this.valorLiquidoCC = valorLiquidoCC;
	}

	@Field("valor_convenios_cc")
	public Double getValorConveniosCC() {
		return valorConveniosCC;
	}

	public void setValorConveniosCC(Double valorConveniosCC) {
		this.valorConveniosCC = valorConveniosCC;
	}

	@Field("valor_pago_cc")
	public Double getValorPagoCC() {
		return valorPagoCC;
	}

	public void setValorPagoCC(Double valorPagoCC) {
		this.valorPagoCC = valorPagoCC;
	}

	@Field("valor_encargos_cc")
	public Double getValorEncargosCC() {
		return valorEncargosCC;
	}

	public void setValorEncargosCC(Double valorEncargosCC) {
		this.valorEncargosCC = valorEncargosCC;
	}

	@Field("valor_descontos_cc")
	public Double getValorDescontosCC() {
		return valorDescontosCC;
	}

	public void setValorDescontosCC(Double valorDescontosCC) {
		this.valorDescontosCC = valorDescontosCC;
	}

	// Diferenças (a expressão SQL é dividida entre columnAlias e column)
	@Lookup(alias = "incOriginal", columnAlias = "if(coalesce(ta", column = "valor_original, 0) <> coalesce(ta.valor_bruto_cc,0), 1, 0)")
	public Integer getIncOriginal() {
		return incOriginal;
	}

	public void setIncOriginal(Integer incOriginal) {
		this.incOriginal = incOriginal;
	}

	/**
	 * Each inc lookup splits one SQL expression in two, with columnAlias holding the text before
	 * the dot and column the text after, so together they read if(coalesce(ta.soma_itens_liquido,
	 * 0) <> coalesce(ta.valor,0), 1, 0); changing one half without the other breaks the generated
	 * SQL. The flag is 1 when the two amounts differ after nulls become 0: soma_itens_liquido
	 * 150.0 with valor 140.0 gives 1, while null with 0.0 becomes 0 <> 0 and gives 0.
	 */
	@Lookup(alias = "incValor", columnAlias = "if(coalesce(ta", column = "soma_itens_liquido, 0) <> coalesce(ta.valor,0), 1, 0)")
	public Integer getIncValor() {
		return incValor;
	}

	public void setIncValor(Integer incValor) {
		this.incValor = incValor;
	}

	/**
	 * Compares the agreement amount with its accounting copy; the same pattern repeats below for
	 * paid (incPago), charges and discounts.
	 */
	@Lookup(alias = "incConvenios", columnAlias = "if(coalesce(ta", column = "valor_convenios, 0) <> coalesce(ta.valor_convenios_cc,0), 1, 0)")
	public Integer getIncConvenios() {
		return incConvenios;
	}

	public void setIncConvenios(Integer incConvenios) {
		this.incConvenios = incConvenios;
	}

	/**
	 * Unlike incOriginal, which checks valor_original against valor_bruto_cc, this flag checks it
	 * against soma_itens_bruto: an original of 200.0 with an items gross of 180.0 gives 1.
	 */
	@Lookup(alias = "incSomaItensBruto", columnAlias = "if(coalesce(ta", column = "valor_original, 0) <> coalesce(ta.soma_itens_bruto,0), 1, 0)")
	public Integer getIncSomaItensBruto() {
		return incSomaItensBruto;
	}

	public void setIncSomaItensBruto(Integer incSomaItensBruto) {
		this.incSomaItensBruto = incSomaItensBruto;
	}

	/**
	 * Uses the same pair as incValor with the operands swapped; since <> is symmetric, the two
	 * flags always hold the same value.
	 */
	@Lookup(alias = "incSomaItensLiquido", columnAlias = "if(coalesce(ta", column = "valor, 0) <> coalesce(ta.soma_itens_liquido,0), 1, 0)")
	public Integer getIncSomaItensLiquido() {
		return incSomaItensLiquido;
	}

	public void setIncSomaItensLiquido(Integer incSomaItensLiquido) {
		this.incSomaItensLiquido = incSomaItensLiquido;
	}

	@Lookup(alias = "incPago", columnAlias = "if(coalesce(ta", column = "valor_pago, 0) <> coalesce(ta.valor_pago_cc,0), 1, 0)")
	public Integer getIncPago() {
		return incPago;
	}

	public void setIncPago(Integer incPago) {
		this.incPago = incPago;
	}

	@Lookup(alias = "incEncargos", columnAlias = "if(coalesce(ta", column = "valor_encargos, 0) <> coalesce(ta.valor_encargos_cc,0), 1, 0)")
	public Integer getIncEncargos() {
		return incEncargos;
	}

	public void setIncEncargos(Integer incEncargos) {
		this.incEncargos = incEncargos;
	}

	@Lookup(alias = "incDescontos", columnAlias = "if(coalesce(ta", column = "valor_descontos, 0) <> coalesce(ta.valor_descontos_cc,0), 1, 0)")
	public Integer getIncDescontos() {
		return incDescontos;
	}

	public void setIncDescontos(Integer incDescontos) {
		this.incDescontos = incDescontos;
	}

	// Diferenças contábeis
	@Lookup(alias = "incBrutoCC", columnAlias = "if(coalesce(ta", column = "valor_original, 0) <> coalesce(ta.valor_bruto_cc,0), 1, 0)")
	public Integer getIncBrutoCC() {
		return incBrutoCC;
	}

	public void setIncBrutoCC(Integer incBrutoCC) {
		this.incBrutoCC = incBrutoCC;
	}

	/**
	 * Compares the net item sum with valor_liquido_cc. This is the only CC flag whose expression
	 * differs from a non-CC one, because incBrutoCC repeats incOriginal and the convenios, pago,
	 * encargos and descontos CC flags repeat their counterparts.
	 */
	@Lookup(alias = "incLiquidoCC", columnAlias = "if(coalesce(ta", column = "soma_itens_liquido, 0) <> coalesce(ta.valor_liquido_cc,0), 1, 0)")
	public Integer getIncLiquidoCC() {
		return incLiquidoCC;
	}

	public void setIncLiquidoCC(Integer incLiquidoCC) {
		this.incLiquidoCC = incLiquidoCC;
	}

	@Lookup(alias = "incConveniosCC", columnAlias = "if(coalesce(ta", column = "valor_convenios, 0) <> coalesce(ta.valor_convenios_cc,0), 1, 0)")
	public Integer getIncConveniosCC() {
		return incConveniosCC;
	}

	public void setIncConveniosCC(Integer incConveniosCC) {
		this.incConveniosCC = incConveniosCC;
	}

	@Lookup(alias = "incPagoCC", columnAlias = "if(coalesce(ta", column = "valor_pago, 0) <> coalesce(ta.valor_pago_cc,0), 1, 0)")
	public Integer getIncPagoCC() {
		return incPagoCC;
	}

	public void setIncPagoCC(Integer incPagoCC) {
		this.incPagoCC = incPagoCC;
	}

	@Lookup(alias = "incEncargosCC", columnAlias = "if(coalesce(ta", column = "valor_encargos, 0) <> coalesce(ta.valor_encargos_cc,0), 1, 0)")
	public Integer getIncEncargosCC() {
		return incEncargosCC;
	}

	public void setIncEncargosCC(Integer incEncargosCC) {
		this.incEncargosCC = incEncargosCC;
	}

	@Lookup(alias = "incDescontosCC", columnAlias = "if(coalesce(ta", column = "valor_descontos, 0) <> coalesce(ta.valor_descontos_cc,0), 1, 0)")
	public Integer getIncDescontosCC() {
		return incDescontosCC;
	}

	public void setIncDescontosCC(Integer incDescontosCC) {
		this.incDescontosCC = incDescontosCC;
	}

	/**
	 * The organization description comes from o.descricao through the join on t.id_org.
	 */
	@Lookup(alias = "organizacao", column = "descricao", columnAlias = "o")
	public String getOrganizacao() {
		return organizacao;
	}

	public void setOrganizacao(String organizacao) {
		this.organizacao = organizacao;
	}

	/**
	 * The operation type is read from the transaction row.
	 */
	@Lookup(alias = "operacaoTransacao", column = "operacao", columnAlias = "t")
	public String getOperacaoTransacao() {
		return operacaoTransacao;
	}

	public void setOperacaoTransacao(String operacaoTransacao) {
		this.operacaoTransacao = operacaoTransacao;
	}
	
}
