/*
 * Records a discount applied to a contract, with a valor, a tipo, a validity window given by two
 * dates and an installment count. The default query also exposes the discount's description and
 * the creator's name. Inserting, updating or deleting a row fires ContratoDescontoEvent.
 */
package financeiro.persistencia.tables.contrato;

import java.sql.Date;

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
 * tb_desconto is inner-joined, so a row whose discount is missing is not returned by the default
 * query. tb_usuario is left-joined, so _usuarioCriacao is null when no creator user matches.
 */
@Table(value="tb_contrato_desconto", generator="gen_tb_contrato_desconto",
excludeFields = "")
@QueryDefault(alias="cd",
from= " tb_contrato_desconto cd "
	+ "\tjoin tb_desconto d on (d.id_desconto = cd.id_desconto) "
	+ "\tleft join tb_usuario usc on (usc.id_usuario = cd.id_usuario_criacao) ",
	where = " 1=1 "
)

@Events(events={
	@Event(eventClass=ContratoDescontoEvent.class,eventType=EventType.AFTER_INSERT),
	@Event(eventClass=ContratoDescontoEvent.class,eventType=EventType.AFTER_UPDATE),
	@Event(eventClass=ContratoDescontoEvent.class,eventType=EventType.AFTER_DELETE)
})
public class ContratoDesconto extends Base {
	
	private Integer idContratoDesconto;
	private Integer idContrato;
	private Integer idDesconto;
	private Double valor;
	private String tipo;
	// The validity dates are java.sql.Date values, which hold a calendar day. This class enforces
	// no order between the two dates and accepts null for either.
	private Date dataValidadeInicio;
	private Date dataValidadeFim;
	private String _desconto;
	private String _usuarioCriacao;
	// The field maps to column n_parcelas_aplica_desconto, which ends in the singular desconto.
	// Its accessors keep the lowercase n, as in getnParcelasAplicaDescontos.
	private Integer nParcelasAplicaDescontos;
	
	@Field(value="id_contrato_desconto", isPrimaryKey=true)
	public Integer getIdContratoDesconto() {
		return idContratoDesconto;
	}

	public void setIdContratoDesconto(Integer idContratoDesconto) {
		this.idContratoDesconto = idContratoDesconto;
	}

	@Field(value="id_contrato")
	public Integer getIdContrato() {
		return idContrato;
	}

	public void setIdContrato(Integer idContrato) {
		this.idContrato = idContrato;
	}

	@Field(value="id_desconto")
	public Integer getIdDesconto() {
		return idDesconto;
	}

	public void setIdDesconto(Integer idDesconto) {
		this.idDesconto = idDesconto;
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

	@Lookup(columnAlias="d", column="descricao", alias = "_desconto")
	public String get_desconto() {
		return _desconto;
	}

	public void set_desconto(String _desconto) {
		this._desconto = _desconto;
	}

	@Lookup(columnAlias="usc", column="nome", alias = "_usuarioCriacao")
	public String get_usuarioCriacao() {
		return _usuarioCriacao;
	}

	public void set_usuarioCriacao(String _usuarioCriacao) {
		this._usuarioCriacao = _usuarioCriacao;
	}
	
	@Field(value="data_validade_inicio")
	public Date getDataValidadeInicio() {
		return dataValidadeInicio;
	}

	public void setDataValidadeInicio(Date dataValidadeInicio) {
		this.dataValidadeInicio = dataValidadeInicio;
	}

	@Field(value="data_validade_fim")
	public Date getDataValidadeFim() {
		return dataValidadeFim;
	}

	public void setDataValidadeFim(Date dataValidadeFim) {
		this.dataValidadeFim = dataValidadeFim;
	}

	@Field(value="n_parcelas_aplica_desconto")
	public Integer getnParcelasAplicaDescontos() {
		return nParcelasAplicaDescontos;
	}

	public void setnParcelasAplicaDescontos(Integer nParcelasAplicaDescontos) {
		this.nParcelasAplicaDescontos = nParcelasAplicaDescontos;
	}
}
