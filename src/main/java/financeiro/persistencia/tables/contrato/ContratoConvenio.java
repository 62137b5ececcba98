/*
 * Links a contract to a convenio with a valor and a tipo, and exposes the convenio description and
 * the creator's name through the default query's joins. Inserting, updating or deleting a row
 * fires ContratoConvenioEvent, which updates that contract's installments in the same transaction.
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
 * The convenio join is inner, so rows pointing to a missing convenio drop out of the default
 * query. The user join is left, so a row without a matching creator is still returned, with
 * _usuarioCriacao null.
 */
@Table(value = "tb_contrato_convenio", generator = "gen_tb_contrato_convenio", excludeFields = "")
@QueryDefault(alias="cc",
	from = " tb_contrato_convenio cc "
			+ "\tjoin tb_convenio c on (c.id_convenio = cc.id_convenio) "
			+ "\tleft join tb_usuario usc on (usc.id_usuario = cc.id_usuario_criacao) ",
	where = " 1=1 "
)
@Events(events={
	@Event(eventClass=ContratoConvenioEvent.class,eventType=EventType.AFTER_INSERT),
	@Event(eventClass=ContratoConvenioEvent.class,eventType=EventType.AFTER_UPDATE),
	@Event(eventClass=ContratoConvenioEvent.class,eventType=EventType.AFTER_DELETE)
})
public class ContratoConvenio extends Base {

	private Integer idContratoConvenio;
	// ContratoConvenioEvent uses idContrato to find the installments to update. If a row is saved
	// with it null, no installment is touched.
	private Integer idContrato;
	private Integer idConvenio;
	private Double valor;
	private String tipo;

	private String _convenio;
	private String _usuarioCriacao;

	@Field(value="id_contrato_convenio", isPrimaryKey=true)
	public Integer getIdContratoConvenio() {
		return idContratoConvenio;
	}

	public void setIdContratoConvenio(Integer idContratoConvenio) {
		this.idContratoConvenio = idContratoConvenio;
	}

	@Field(value="id_contrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(value="id_convenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

	@Field(value="valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	// tipo is the only field here declared with MatchMode.EXACT.
	@Field(value="tipo", matchMode=MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Lookup(columnAlias="c",column="descricao",alias = "_convenio")
	public String get_convenio() {
		return _convenio;
	}

	public void set_convenio(String _convenio) {
		this._convenio = _convenio;
	}

	@Lookup(columnAlias="usc",column="nome",alias = "_usuarioCriacao")
	public String get_usuarioCriacao() {
		return _usuarioCriacao;
	}

	public void set_usuarioCriacao(String _usuarioCriacao) {
		this._usuarioCriacao = _usuarioCriacao;
	}
}
