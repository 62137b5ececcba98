/*
 * Stores parameter rows for the integration. Each row has a parameter, a field, a referencia
 * string with an id, and an optional period item and turno. Two groups of string constants,
 * attribute names and dimension names, each hold a value equal to its own name.
 * ParametroDynamicsEvent is registered through @Events for both before-insert and before-update.
 * This means inserts and updates both go through that class before saving.
 */
package financeiro.persistencia.tables.dynamics;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * Alias pd is also what PagadorDynamics uses for its own table. Each alias is local to its own
 * default query, so the two do not clash.
 */
@Table(value = "tb_parametro_dynamics",generator = "gen_tb_parametro_dynamics",excludeFields = "id_org")
@QueryDefault(alias = "pd",from = " tb_parametro_dynamics pd",where = " 1=1 ")
@Events(events = {
		@Event(eventClass = ParametroDynamicsEvent.class,eventType = EventType.BEFORE_INSERT)
		,@Event(eventClass = ParametroDynamicsEvent.class,eventType = EventType.BEFORE_UPDATE)
		})

public class ParametroDynamics extends Base implements Serializable{
	// All fields start null; the no-argument constructor only calls Base's constructor.
	private Integer 	idParametro;
	private String 		parametro;
	private Integer 	idReferencia;
	private String 		field;
	private Integer 	idPeriodoItem;
	private String 		turno;
	
	
	public ParametroDynamics() {
		super();
	}

	// Primary key column; the setter takes any Integer.
	@Field(isPrimaryKey = true, value = "id_parametro")
	public Integer getIdParametro() {
		return idParametro;
	}

	public void setIdParametro(Integer idParametro) {
		this.idParametro = idParametro;
	}

	@Field(value = "parametro")
	public String getParametro() {
		return parametro;
	}

	public void setParametro(String parametro) {
		this.parametro = parametro;
	}

	@Field(value = "id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field(value = "id_periodo_item")
	public Integer getIdPeriodoItem() {
		return idPeriodoItem;
	}

	public void setIdPeriodoItem(Integer idPeriodoItem) {
		this.idPeriodoItem = idPeriodoItem;
	}

	@Field(value = "turno")
	public String getTurno() {
		return turno;
	}

	public void setTurno(String turno) {
		this.turno = turno;
	}
	@Field(value = "field")
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
	// atributo dynamics
	public static final String defaultShippingSiteId="defaultShippingSiteId",operationTypeId="operationTypeId",
			itemNumber="itemNumber",journalName="journalName",approver="approver",company="company",offsetAccountDisplayValue="offsetAccountDisplayValue";
	// DIMENSOES DYNAMICS
	public static final String BUSINESS_UNIT="BUSINESS_UNIT",
			CENTRO_CUSTO="CENTRO_CUSTO",
			ESTABELECIMENTO_FISCAL="ESTABELECIMENTO_FISCAL",
			UNIDADE_OPERACIONAL="UNIDADE_OPERACIONAL",
			PRODUTO="PRODUTO",REQUERIMENTO="REQUERIMENTO",EVENTO_INSCRICAO="EVENTO_INSCRICAO",
			MULTA_BIBLIOTECA="MULTA_BIBLIOTECA"
			,DEPENDENCIA_ADAPTACAO="DEPENDENCIA_ADAPTACAO",INSCRICAO_VESTIBULAR="INSCRICAO_VESTIBULAR";
	// referencia is a free string stored beside idReferencia; the setter does not check that the
	// two agree.
	private String referencia;
	@Field(value = "referencia")
	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
	// selectCurso and selectOutros carry no @Field or @Lookup, unlike every other accessor pair
	// here. These annotations do not bind them to any column.
	private Integer selectCurso;
		public Integer getSelectCurso() {
		return selectCurso;
	}

	public void setSelectCurso(Integer selectCurso) {
		this.selectCurso = selectCurso;
	}
	public Integer getSelectOutros() {
		return selectOutros;
	}

	public void setSelectOutros(Integer selectOutros) {
		this.selectOutros = selectOutros;
	}
	private Integer selectOutros;
}
