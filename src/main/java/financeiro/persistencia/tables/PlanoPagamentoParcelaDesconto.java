/*
 * Lists, for a payment plan, every pairing of one of its parcels with one of its plan discounts.
 * Any stored parcel-discount record for a pairing is attached by a left join. Plain @Field
 * properties hold that stored record's own columns. The underscore @Lookup properties carry
 * context from the plan, the parcel and the discount tables. Because the lookups come from the
 * inner-joined side, they are filled even when no parcel-discount record exists yet.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The base is the cross product of parcels and discounts within each plan. For example, 3 parcels
 * and 2 plan discounts give 6 rows. Only pairs that already have a
 * tb_plano_pagamento_parcela_desconto row get non-null pppd columns, and the rest show those
 * columns as null.
 */
@Table(value = "tb_plano_pagamento_parcela_desconto", generator = "gen_tb_plano_pagamento_parcela_desconto", excludeFields = "")
@QueryDefault(alias = "pppd", from = 
" tb_plano_pagamento pp " +		 
" INNER JOIN tb_plano_pagamento_parcela ppp on ppp.id_plano_pagamento = pp.id_plano_pagamento " +
" INNER JOIN tb_plano_pagamento_desconto ppd on ppd.id_plano_pagamento = pp.id_plano_pagamento " +
" INNER JOIN tb_desconto d on d.id_desconto = ppd.id_desconto " +
" LEFT JOIN tb_plano_pagamento_parcela_desconto pppd  on  ( pppd.id_plano_pagamento_parcela = ppp.id_plano_pagamento_parcela " +
"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tand  pppd.id_plano_pagamento_desconto = ppd.id_plano_pagamento_desconto) ",
		where = " 1=1 " ) 
public class PlanoPagamentoParcelaDesconto extends Base  {
	
	/**
	 * Null on rows where the left join found no record, which marks a parcel/discount pair that
	 * has not been stored yet.
	 */
	private Integer idPlanoPagamentoParcelaDesconto;
	
	private Integer idPlanoPagamento;
	private Integer idPlanoPagamentoParcela;
	private Integer idPlanoPagamentoDesconto;
	private Date dataDesconto;
	
	
	/**
	 * Read-only context taken from the joined aliases pp, ppp, ppd and d, and never written back
	 * by this class.
	 */
	private String	_parcela;
	private String  _desconto;
	private Double _valorDesconto;
	private String _tipoValorDesconto;
	private Double _valorParcela;
	private Date _dataVencimentoParcela;
	private Integer _idPlanoPagamento;
	private Integer _idPlanoPagamentoParcela;
	private Integer _idPlanoPagamentoDesconto;
	private String _tipoVencimento;
   	
   	@Field(value = "id_plano_pagamento_parcela_desconto", isPrimaryKey = true)
	public Integer getIdPlanoPagamentoParcelaDesconto() {
		return idPlanoPagamentoParcelaDesconto;
	}
	public void setIdPlanoPagamentoParcelaDesconto(Integer idPlanoPagamentoParcelaDesconto) {
		this.idPlanoPagamentoParcelaDesconto = idPlanoPagamentoParcelaDesconto;
	}
	
	@Field("id_plano_pagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	
	@Field("id_plano_pagamento_parcela")
	public Integer getIdPlanoPagamentoParcela() {
		return idPlanoPagamentoParcela;
	}
	public void setIdPlanoPagamentoParcela(Integer idPlanoPagamentoParcela) {
		this.idPlanoPagamentoParcela = idPlanoPagamentoParcela;
	}
	
	@Field("id_plano_pagamento_desconto")
	public Integer getIdPlanoPagamentoDesconto() {
		return idPlanoPagamentoDesconto;
	}
	public void setIdPlanoPagamentoDesconto(Integer idPlanoPagamentoDesconto) {
		this.idPlanoPagamentoDesconto = idPlanoPagamentoDesconto;
	}
	@Field("data_desconto")
	public Date getDataDesconto() {
		return dataDesconto;
	}
	public void setDataDesconto(Date dataDesconto) {
		this.dataDesconto = dataDesconto;
	}
	
	@Lookup(column = "descricao", alias = "_desconto", columnAlias="d")
	public String get_desconto() {
		return _desconto;
	}
	public void set_desconto(String _desconto) {
		this._desconto = _desconto;
	}
	@Lookup(column = "parcela", alias = "_parcela", columnAlias="ppp")
	public String get_parcela() {
		return _parcela;
	}
	public void set_parcela(String _parcela) {
		this._parcela = _parcela;
	}
	
	/**
	 * Takes valor from tb_desconto (alias d), not from the plan discount's own valor column on
	 * ppd.
	 */
	@Lookup(column = "valor", alias = "_valorDesconto", columnAlias="d")
	public Double get_valorDesconto() {
		return _valorDesconto;
	}
	public void set_valorDesconto(Double _valorDesconto) {
		this._valorDesconto = _valorDesconto;
	}
	
	@Lookup(column = "tipo_calculo", alias = "_tipoValorDesconto", columnAlias="d")
	public String get_tipoValorDesconto() {
		return _tipoValorDesconto;
	}
	public void set_tipoValorDesconto(String _tipoValorDesconto) {
		this._tipoValorDesconto = _tipoValorDesconto;
	}
	
	/**
	 * This is the parcel's amount from alias ppp. Paired with _valorDesconto and
	 * _tipoValorDesconto, it gives the figures for the discount against this parcel.
	 */
	@Lookup(column = "valor", alias = "_valorParcela", columnAlias="ppp")
	public Double get_valorParcela() {
		return _valorParcela;
	}
	public void set_valorParcela(Double _valorParcela) {
		this._valorParcela = _valorParcela;
	}
	
	@Lookup(column = "data_vencimento", alias = "_dataVencimentoParcela", columnAlias="ppp")
	public Date get_dataVencimentoParcela() {
		return _dataVencimentoParcela;
	}
	public void set_dataVencimentoParcela(Date _dataVencimentoParcela) {
		this._dataVencimentoParcela = _dataVencimentoParcela;
	}
	
	@Lookup(column = "id_plano_pagamento", alias = "_idPlanoPagamento", columnAlias="pp")
	public Integer get_idPlanoPagamento() {
		return _idPlanoPagamento;
	}
	public void set_idPlanoPagamento(Integer _idPlanoPagamento) {
		this._idPlanoPagamento = _idPlanoPagamento;
	}
	
	@Lookup(column = "id_plano_pagamento_parcela", alias = "_idPlanoPagamentoParcela", columnAlias="ppp")
	public Integer get_idPlanoPagamentoParcela() {
		return _idPlanoPagamentoParcela;
	}
	public void set_idPlanoPagamentoParcela(Integer _idPlanoPagamentoParcela) {
		this._idPlanoPagamentoParcela = _idPlanoPagamentoParcela;
	}
	
	@Lookup(column = "id_plano_pagamento_desconto", alias = "_idPlanoPagamentoDesconto", columnAlias="ppd")
	public Integer get_idPlanoPagamentoDesconto() {
		return _idPlanoPagamentoDesconto;
	}
	public void set_idPlanoPagamentoDesconto(Integer _idPlanoPagamentoDesconto) {
		this._idPlanoPagamentoDesconto = _idPlanoPagamentoDesconto;
	}
	
	/**
	 * Read from the discount row d, so every parcel paired with the same discount gets the same
	 * value.
	 */
	@Lookup(column = "tipo_vencimento", alias = "_tipoVencimento", columnAlias="d")
	public String get_tipoVencimento() {
		return _tipoVencimento;
	}
	public void set_tipoVencimento(String _tipoVencimento) {
		this._tipoVencimento = _tipoVencimento;
	}
   	
}
