/*
 * Links a contract to a discount coupon with its own valor and tipo. The default query also
 * exposes the coupon code and the id and description of the convenio the coupon belongs to.
 * Inserting, updating or deleting a row fires ContratoCupomDescontoEvent, which updates that
 * contract's installments.
 */
package financeiro.persistencia.tables.contrato;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * All three joins are inner, so a row is returned only when its contract, its coupon and the
 * coupon's convenio all exist. A coupon with a null id_convenio therefore hides the row from the
 * default query.
 */
@Table(value = "tb_contrato_cupom_desconto", generator = "gen_tb_contrato_cupom_desconto", excludeFields = "")
@QueryDefault(alias = "ccd", from = " tb_contrato_cupom_desconto"
		+ " ccd      join tb_contrato con on con.id_contrato = ccd.id_contrato      "
		+ "join tb_cupom_desconto cd on cd.id_cupom_desconto = ccd.id_cupom_desconto      join tb_convenio c on c.id_convenio = cd.id_convenio ", where = " 1= 1 ")
@Events(events = { @Event(eventClass = ContratoCupomDescontoEvent.class, eventType = EventType.AFTER_INSERT),
		@Event(eventClass = ContratoCupomDescontoEvent.class, eventType = EventType.AFTER_UPDATE),
		@Event(eventClass = ContratoCupomDescontoEvent.class, eventType = EventType.AFTER_DELETE) })
public class ContratoCupomDesconto extends Base {

	private Integer idContratoCupomDesconto;
	// idContrato must be set for the event to touch any installments; when it is null the event
	// does nothing.
	private Integer idContrato;
	private Integer idCupomDesconto;
	// valor is stored on the contract-coupon link itself, in tb_contrato_cupom_desconto.
	private Double valor;
	private String tipo;

	private String _codigoCupom;
	// _idConvenio and _convenio are reached through the coupon's cd.id_convenio, not through a
	// column of this table.
	private Integer _idConvenio;
	private String _convenio;

	@Field(value = "id_contrato_cupom_desconto", isPrimaryKey = true)
	public Integer getIdContratoCupomDesconto() {
		return idContratoCupomDesconto;
	}

	public void setIdContratoCupomDesconto(Integer idContratoCupomDesconto) {
		this.idContratoCupomDesconto = idContratoCupomDesconto;
	}

	@Field(value = "id_contrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(value = "id_cupom_desconto")
	public Integer getIdCupomDesconto() {
		return idCupomDesconto;
	}

	public void setIdCupomDesconto(Integer idCupomDesconto) {
		this.idCupomDesconto = idCupomDesconto;
	}

	@Field(value = "valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	// tipo is the only field here declared with MatchMode.EXACT.
	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Lookup(columnAlias = "cd", column = "codigo_cupom", alias = "_codigoCupom")
	public String get_codigoCupom() {
		return _codigoCupom;
	}

	public void set_codigoCupom(String _codigoCupom) {
		this._codigoCupom = _codigoCupom;
	}

	@Lookup(columnAlias = "c", column = "id_convenio", alias = "_idConvenio")
	public Integer get_idConvenio() {
		return _idConvenio;
	}

	public void set_idConvenio(Integer _idConvenio) {
		this._idConvenio = _idConvenio;
	}

	@Lookup(columnAlias = "c", column = "descricao", alias = "_convenio")
	public String get_convenio() {
		return _convenio;
	}

	public void set_convenio(String _convenio) {
		this._convenio = _convenio;
	}
}
