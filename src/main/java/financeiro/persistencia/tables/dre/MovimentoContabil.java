/*
 * Describes one accounting movement row of tb_movimento_contabil, whose key comes from the
 * generator named in @Table. The default query left-joins tb_plano_conta twice: as deb on the
 * debit account id and as cre on the credit account id. That lets a loaded row also carry each
 * side's account code and description through the @Lookup getters. Getters marked @Field name
 * columns of the movement table itself, while the underscore-prefixed properties name columns of
 * the joined deb and cre rows. Because both joins are left joins, a movement whose account id is
 * null or matches no plan row is still returned, with those lookup values null.
 */
package financeiro.persistencia.tables.dre;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The where clause is always true, so the default query filters no rows on its own.
 */
@Table(value = "tb_movimento_contabil", generator = "gen_tb_movimento_contabil", excludeFields = {})
@QueryDefault(
	alias="mcc",
	from=" tb_movimento_contabil mcc"+
		 " left join tb_plano_conta deb on deb.id_plano_conta = mcc.id_conta_debito"+
		 " left join tb_plano_conta cre on cre.id_plano_conta = mcc.id_conta_credito ",
	where = " 1=1  "
)
public class MovimentoContabil extends Base{

	private static final long serialVersionUID = 1L;

	// Primary key, marked auto-increment at its getter; like every field here it starts as null.
	private Integer idMovimentoContabil;
	private Integer idContaDebito;
	private Integer idContaCredito;
	private Date dataMovimento;
	// Amount of the movement as a Double, so sums over many movements can pick up binary rounding
	// error.
	private Double valorMovimento;
	// This and the following Integer columns, down to consolidado, are boxed, so each can be null
	// as well as any number; nothing in this class limits their values.
	private Integer manual;
	private Integer idTransacao;
	private Integer idTransacaoRecebimento;
	private Integer idTransacaoBaixa;   
	private Integer idTransacaoItem;   
	private Integer idConvenio;   
	private Integer consolidado;
	// contaCredito and contaDebito are columns stored on the movement row itself, separate from
	// the _contaCredito and _contaDebito values read from the joined plan rows; nothing here keeps
	// the two in step.
	private String contaCredito;
	private String contaDebito;
	
	
	
	// Lookup-only values filled from the deb and cre joins; they are not columns of
	// tb_movimento_contabil.
	private String _contaDebito;
	private String _contaCredito;
	private String _planoContaDebito;
	private String _planoContaCredito;
	// Integer flag columns; being boxed, each may be null as well as hold any number.
	private Integer isBruto;
	private Integer isPagto;
	private Integer isBaixa;
	private Integer isConvenio;
	private Integer isDesconto;
	private Integer isEncargo;
	private Integer isFinanciamento;
	private Integer isAdiantamento;
	private Integer isLiquidacaoAdiantamento;
	private Integer isItemDedutor;
	
	
	// The only getter in this class marked as primary key.
	@Field(value="id_movimento_contabil",isPrimaryKey=true, isAutoIncrement = true)
	public Integer getIdMovimentoContabil() {
		return idMovimentoContabil;
	}
	public void setIdMovimentoContabil(Integer idMovimentoContabil) {
		this.idMovimentoContabil = idMovimentoContabil;
	}
	
	@Field(value="id_conta_debito")
	public Integer getIdContaDebito() {
		return idContaDebito;
	}
	public void setIdContaDebito(Integer idContaDebito) {
		this.idContaDebito = idContaDebito;
	}
	
	@Field(value="id_conta_credito")
	public Integer getIdContaCredito() {
		return idContaCredito;
	}
	public void setIdContaCredito(Integer idContaCredito) {
		this.idContaCredito = idContaCredito;
	}
	
	@Field(value="data_movimento")
	public Date getDataMovimento() {
		return dataMovimento;
	}
	public void setDataMovimento(Date dataMovimento) {
		this.dataMovimento = dataMovimento;
	}
	
	@Field(value="valor_movimento")
	public Double getValorMovimento() {
		return valorMovimento;
	}
	public void setValorMovimento(Double valorMovimento) {
		this.valorMovimento = valorMovimento;
	}
	
	@Field(value="manual")
	public Integer getManual() {
		return manual;
	}
	public void setManual(Integer manual) {
		this.manual = manual;
	}
	
	@Field(value="id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Field(value="id_transacao_recebimento")
	public Integer getIdTransacaoRecebimento() {
		return idTransacaoRecebimento;
	}
	public void setIdTransacaoRecebimento(Integer idTransacaoRecebimento) {
		this.idTransacaoRecebimento = idTransacaoRecebimento;
	}
	
	@Field(value="id_transacao_baixa")
	public Integer getIdTransacaoBaixa() { return idTransacaoBaixa;}
	public void setIdTransacaoBaixa(Integer idTransacaoBaixa) { this.idTransacaoBaixa = idTransacaoBaixa; }
	
	@Field(value="id_transacao_item")
	public Integer getIdTransacaoItem() { return idTransacaoItem; }
	public void setIdTransacaoItem(Integer idTransacaoItem) { this.idTransacaoItem = idTransacaoItem; }
	
	@Field(value="id_convenio")
	public Integer getIdConvenio() { return idConvenio; }
	public void setIdConvenio(Integer idConvenio) { this.idConvenio = idConvenio; }
	
	@Field(value="consolidado")
	public Integer getConsolidado() { return consolidado; }
	public void setConsolidado(Integer consolidado) { this.consolidado = consolidado; }
	
	
	// The deb alias joins on id_conta_debito, so this yields the conta_contabil of the debit
	// account; it comes out null when the left join finds no plan row.
	@Lookup(columnAlias="deb", column="conta_contabil", alias="_contaDebito")
	public String get_contaDebito() { return _contaDebito; }
	public void set_contaDebito(String _contaDebito) { this._contaDebito = _contaDebito; }
	
	// Same as the debit lookup but through the cre alias, which joins on id_conta_credito.
	@Lookup(columnAlias="cre", column="conta_contabil", alias="_contaCredito")
	public String get_contaCredito() { return _contaCredito; }
	public void set_contaCredito(String _contaCredito) { this._contaCredito = _contaCredito; }
	
	// Description of the debit account from the same deb join; the credit counterpart below uses
	// cre.
	@Lookup(columnAlias="deb", column="descricao", alias="_planoContaDebito")
	public String get_planoContaDebito() { return _planoContaDebito; }
	public void set_planoContaDebito(String _planoContaDebito) { this._planoContaDebito = _planoContaDebito; }
	
	@Lookup(columnAlias="cre", column="descricao", alias="_planoContaCredito")
	public String get_planoContaCredito() { return _planoContaCredito; }
	public void set_planoContaCredito(String _planoContaCredito) { this._planoContaCredito = _planoContaCredito; }
	
	@Field(value="is_bruto")
	public Integer getIsBruto() {
		return isBruto;
	}
	public void setIsBruto(Integer isBruto) {
		this.isBruto = isBruto;
	}
	
	@Field(value="is_pagto")
	public Integer getIsPagto() {
		return isPagto;
	}
	public void setIsPagto(Integer isPagto) {
		this.isPagto = isPagto;
	}
	
	@Field(value="is_baixa")
	public Integer getIsBaixa() {
		return isBaixa;
	}
	public void setIsBaixa(Integer isBaixa) {
		this.isBaixa = isBaixa;
	}
	
	@Field(value="is_convenio")
	public Integer getIsConvenio() {
		return isConvenio;
	}
	public void setIsConvenio(Integer isConvenio) {
		this.isConvenio = isConvenio;
	}
	
	@Field(value="is_desconto")
	public Integer getIsDesconto() {
		return isDesconto;
	}
	public void setIsDesconto(Integer isDesconto) {
		this.isDesconto = isDesconto;
	}
	
	@Field(value="is_encargo")
	public Integer getIsEncargo() {
		return isEncargo;
	}
	public void setIsEncargo(Integer isEncargo) {
		this.isEncargo = isEncargo;
	}
	
	@Field(value="is_financiamento")
	public Integer getIsFinanciamento() { return isFinanciamento; }
	public void setIsFinanciamento(Integer isFinanciamento) { this.isFinanciamento = isFinanciamento; }
	
	@Field(value="is_adiantamento")
	public Integer getIsAdiantamento() {
		return isAdiantamento;
	}
	public void setIsAdiantamento(Integer isAdiantamento) {
		this.isAdiantamento = isAdiantamento;
	}
	
	@Field(value="is_liquidacao_adiantamento")
	public Integer getIsLiquidacaoAdiantamento() { return isLiquidacaoAdiantamento; }
	public void setIsLiquidacaoAdiantamento(Integer isLiquidacaoAdiantamento) { this.isLiquidacaoAdiantamento = isLiquidacaoAdiantamento; }
	
	@Field(value="is_item_dedutor")
	public Integer getIsItemDedutor() { return isItemDedutor; }
	public void setIsItemDedutor(Integer isItemDedutor) { this.isItemDedutor = isItemDedutor; }
	
	// Unlike get_contaCredito, this maps the conta_credito column of the movement table, not a
	// joined value.
	@Field(value="conta_credito")
	public String getContaCredito() { return contaCredito; }
	public void setContaCredito(String contaCredito) { this.contaCredito = contaCredito; }
	
	@Field(value="conta_debito")
	public String getContaDebito() { return contaDebito; }
	public void setContaDebito(String contaDebito) { this.contaDebito = contaDebito; }

}
