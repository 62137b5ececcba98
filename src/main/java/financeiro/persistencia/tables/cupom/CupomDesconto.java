/*
 * Maps one discount coupon row of tb_cupom_desconto to a bean, with getters bound to columns and
 * new keys taken from the gen_tb_cupom_desconto generator. The plain fields hold the coupon's own
 * columns. The underscore-prefixed fields are filled by @Lookup from the agreement row (alias c)
 * and the academic period row (alias pl), both joined in the default query. Validation annotations
 * run SQL checks on the coupon code for insert and update, and on applied-coupon records for
 * delete. Each check rejects the operation with its message when its query finds a row.
 */
package financeiro.persistencia.tables.cupom;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateInsert;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * The default query uses inner joins, so a coupon whose id_convenio or id_periodo_letivo has no
 * matching row is left out of its results. On insert, the code check matches any row with the same
 * codigo_cupom. On update, it also skips the row's own id_cupom_desconto, so saving a coupon
 * without changing its code does not collide with itself. On delete, removal is refused as soon as
 * tb_contrato_cupom_desconto holds a row for this coupon.
 */
@Table(value = "tb_cupom_desconto", generator = "gen_tb_cupom_desconto", excludeFields = "")
@QueryDefault(alias = "cd",
	from    =   "tb_cupom_desconto cd "
			  + "inner join tb_convenio c on c.id_convenio = cd.id_convenio "
			  + "inner join tb_periodo_letivo pl on pl.id_periodo_letivo = cd.id_periodo_letivo ",
	where   =   "c.id_convenio = cd.id_convenio"
)
@ValidateInsert(itens = { 
	@ValidateItem(query = "tb_cupom_desconto where codigo_cupom = ':codigoCupom' ", message = "Já existe um cupom com este código.")
})
@ValidateUpdate(itens = { 
	@ValidateItem(query = "tb_cupom_desconto where codigo_cupom = ':codigoCupom' and id_cupom_desconto <> :idCupomDesconto", message = "Já existe um cupom com este código.")
})
@ValidateDelete(itens = {
	@ValidateItem(query = "tb_contrato_cupom_desconto where id_cupom_desconto = ':idCupomDesconto'", message = "Não é possível remover o cupom selecionado pois ele já foi aplicado.")	
})
public class CupomDesconto extends Base{

	// Primary key; the :idCupomDesconto placeholders in the update and delete checks take their
	// value from this property, so it must be set before those checks run.
	private Integer idCupomDesconto;
	private Integer idConvenio;
	// Must be unique across tb_cupom_desconto, as the insert and update checks require; the
	// :codigoCupom placeholder in both checks takes its value from this property.
	private String codigoCupom;
	private Date dataInicioValidade;
	private Date dataFimValidade;
	// qtdMaxima and qtdUtilizada are the coupon's usage limit and usage count; nothing in this
	// class compares them, so keeping the count within the limit is left to the callers.
	private Integer qtdMaxima;
	private Integer qtdUtilizada;
	private String status;
	private Integer isConvenioPagador;
	// VALOR and PERCENTUAL name the two kinds a coupon's tipo can hold; this class never checks
	// tipo against them, so any string can be stored there.
	public static String VALOR = "VALOR";
	public static String PERCENTUAL = "PERCENTUAL";
	private String tipo;
	// Boxed Double, so a coupon loaded with no valor yields null rather than zero; callers must
	// check for null before doing arithmetic with it.
	private Double valor;
	
	private Integer aplicarSomenteMatriculaAtiva;

	// _convenio and _deduzirValorOriginal are read from the joined agreement row (alias c), not
	// from tb_cupom_desconto; they carry @Lookup instead of @Field.
	private String _convenio;
	private Integer _deduzirValorOriginal;
	
	// Key of the academic period joined as pl; the three period lookups further down (description,
	// start and end dates) come from that joined row.
	private Integer idPeriodoLetivo;
	private String _periodoLetivo;
	private Date _dataInicioPeriodoLetivo;
	private Date _dataTerminoPeriodoLetivo;
	
	public CupomDesconto() {
		
	}

	@Field(value = "id_cupom_desconto", isPrimaryKey = true)
	public Integer getIdCupomDesconto() {
		return idCupomDesconto;
	}

	public void setIdCupomDesconto(Integer idCupomDesconto) {
		this.idCupomDesconto = idCupomDesconto;
	}

	@Field("id_convenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

	// Exact matching on the code, like tipo; the other mapped fields use the framework's default
	// match mode.
	@Field(value = "codigo_cupom", matchMode = MatchMode.EXACT)
	public String getCodigoCupom() {
		return codigoCupom;
	}

	public void setCodigoCupom(String codigoCupom) {
		this.codigoCupom = codigoCupom;
	}

	@Field("qtd_maxima")
	public Integer getQtdMaxima() {
		return qtdMaxima;
	}

	public void setQtdMaxima(Integer qtdMaxima) {
		this.qtdMaxima = qtdMaxima;
	}

	@Field("qtd_utilizada")
	public Integer getQtdUtilizada() {
		return qtdUtilizada;
	}

	public void setQtdUtilizada(Integer qtdUtilizada) {
		this.qtdUtilizada = qtdUtilizada;
	}
	
	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}	
	
	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
	@Field("valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Field("data_inicio_validade")
	public Date getDataInicioValidade() {
		return dataInicioValidade;
	}

	public void setDataInicioValidade(Date dataInicioValidade) {
		this.dataInicioValidade = dataInicioValidade;
	}

	@Field("data_fim_validade")
	public Date getDataFimValidade() {
		return dataFimValidade;
	}

	public void setDataFimValidade(Date dataFimValidade) {
		this.dataFimValidade = dataFimValidade;
	}

	// Description of the agreement, taken from column descricao of the tb_convenio row joined
	// under alias c.
	@Lookup(columnAlias = "c", column = "descricao", alias = "_convenio")
	public String get_convenio() {
		return _convenio;
	}
	
	public void set_convenio(String _convenio) {
		this._convenio = _convenio;
	}
	
	@Lookup(columnAlias = "c", column = "deduzir_valor_original", alias = "_deduzirValorOriginal")
	public Integer get_deduzirValorOriginal() {
		return _deduzirValorOriginal;
	}
	
	public void set_deduzirValorOriginal(Integer _deduzirValorOriginal) {
		this._deduzirValorOriginal = _deduzirValorOriginal;
	}

	@Field("is_convenio_pagador")
	public Integer getIsConvenioPagador() {
		return isConvenioPagador;
	}

	public void setIsConvenioPagador(Integer isConvenioPagador) {
		this.isConvenioPagador = isConvenioPagador;
	}
	
	@Field("id_periodo_letivo")
	public Integer getIdPeriodoLetivo() {
		return idPeriodoLetivo;
	}

	public void setIdPeriodoLetivo(Integer idPeriodoLetivo) {
		this.idPeriodoLetivo = idPeriodoLetivo;
	}
	
	@Lookup(columnAlias = "pl", column = "descricao", alias = "_periodoLetivo")
	public String get_periodoLetivo() {
		return _periodoLetivo;
	}
	public void set_periodoLetivo(String _periodoLetivo) {
		this._periodoLetivo = _periodoLetivo;
	}
	
	@Lookup(columnAlias = "pl", column = "data_inicio", alias = "_dataInicioPeriodoLetivo")
	public Date get_dataInicioPeriodoLetivo() {
		return _dataInicioPeriodoLetivo;
	}
	public void set_dataInicioPeriodoLetivo(Date _dataInicioPeriodoLetivo) {
		this._dataInicioPeriodoLetivo = _dataInicioPeriodoLetivo;
	}
	
	@Lookup(columnAlias = "pl", column = "data_termino", alias = "_dataTerminoPeriodoLetivo")
	public Date get_dataTerminoPeriodoLetivo() {
		return _dataTerminoPeriodoLetivo;
	}
	public void set_dataTerminoPeriodoLetivo(Date _dataTerminoPeriodoLetivo) {
		this._dataTerminoPeriodoLetivo = _dataTerminoPeriodoLetivo;
	}
	
	
	@Field("aplicar_somente_matricula_ativa")
	public Integer getAplicarSomenteMatriculaAtiva() {
		return aplicarSomenteMatriculaAtiva;
	}
	public void setAplicarSomenteMatriculaAtiva(Integer aplicarSomenteMatriculaAtiva) {
		this.aplicarSomenteMatriculaAtiva = aplicarSomenteMatriculaAtiva;
	}
	
}
