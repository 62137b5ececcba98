/*
 * Maps tb_transacao_desconto rows, each binding a discount definition to a transaction, with
 * settings of that definition read alongside. Columns of this table (ids, descricao, limit date,
 * valor, percentual, item reference and flag_rateado) go through @Field getters. The
 * underscore-prefixed properties are @Lookup values taken from tb_desconto d and loaded with the
 * row. idConvenio is held through a plain getter and setter with no mapping annotation.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;
import swa.persistency.event.Event;
import swa.persistency.event.EventType;
import swa.persistency.event.Events;

/**
 * Links a tb_desconto entry to a transaction. Both joins are inner, so a row whose desconto or
 * transacao is gone is not listed. The webhook event fires after insert, update and delete.
 */
@Table(
		value = "tb_transacao_desconto",
		generator = "gen_tb_transacao_desconto",
		excludeFields = "")
@QueryDefault(
		alias = "td",
		from = "tb_transacao_desconto td, "
				+ "tb_desconto d, "
				+ "tb_transacao t",
		where = "td.id_desconto = d.id_desconto "
				+ "and td.id_transacao = t.id_transacao")
@Events(
		events = {
				@Event (
						eventClass = WebhookTransacaoDescontoEvent.class,
						eventType = EventType.AFTER_DELETE
				),
				@Event (
						eventClass = WebhookTransacaoDescontoEvent.class,
						eventType = EventType.AFTER_INSERT
				),
				@Event (
						eventClass = WebhookTransacaoDescontoEvent.class,
						eventType = EventType.AFTER_UPDATE
				)
		}
)

public class TransacaoDesconto extends Base implements Serializable {

	// Primary key, null on a new instance until it is set.
	private Integer idTransacaoDesconto;
	private Integer idDesconto;
	private Integer idTransacao;
	// Underscore fields mirror columns of the linked tb_desconto row and are filled by the lookups
	// below.
	private String _descontoSobDesconto;
	private String _tipoCalculoDesconto;
	private Double _valorDesconto;
	private String _dataLimite;
	private Integer _diaVencimento;

	private String descricao;
	// This is a Date column of this table, distinct from _dataLimite, which reads d.data_limite as
	// a String.
	private Date dataLimiteDesconto;
	private Double valor;
	private Double percentual;
	//Campos Relacionados ao Rateio de Desconto por Convênio
	private Integer idConvenio;
	// The reference item id and flag_rateado are stored columns of this table.
	private Integer idTransacaoItemReferencia;
	private Integer flagRateado;
	private Integer _idPlanoConta;
	private Integer _ordem;
	private Integer _aplicarDescontoSobPerdaConvenio;
	private Integer _desconsiderarFinaisSemanaFeriados;
	private String _instrucaoDesconto;

	public TransacaoDesconto() {
		super();
	}
	
	// Presets only the transaction id, and every other field stays null.
	public TransacaoDesconto(Integer transacao) {
		super();
		this.idTransacao = transacao;
	}

	// isPrimaryKey marks id_transacao_desconto as the key column of this table.
	@Field (value="id_transacao_desconto", isPrimaryKey=true)
	public Integer getIdTransacaoDesconto() {
		return idTransacaoDesconto;
	}
	
	public void setIdTransacaoDesconto(Integer idTransacaoDesconto) {
		this.idTransacaoDesconto = idTransacaoDesconto;
	}
	
	@Field(value="id_desconto")
	public Integer getIdDesconto() {
		return idDesconto;
	}

	public void setIdDesconto(Integer idDesconto) {
		this.idDesconto = idDesconto;
	}

	@Field(value="id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
	
	@Field
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field(value="data_limite_desconto")
	public Date getDataLimiteDesconto() {
		return dataLimiteDesconto;
	}

	public void setDataLimiteDesconto(Date dataLimiteDesconto) {
		this.dataLimiteDesconto = dataLimiteDesconto;
	}

	@Field(value="valor")
	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	// Lookup aliases differ in style: the first three are snake_case, and the rest repeat the
	// property name with its leading underscore.
	@Lookup(alias = "desconto_sob_desconto", column = "desconto_sob", columnAlias="d")
	public String get_descontoSobDesconto() {
		return _descontoSobDesconto;
	}

	public void set_descontoSobDesconto(String _descontoSobDesconto) {
		this._descontoSobDesconto = _descontoSobDesconto;
	}

	@Lookup(alias = "tipo_calculo_desconto", column = "tipo_calculo", columnAlias="d")
	public String get_tipoCalculoDesconto() {
		return _tipoCalculoDesconto;
	}

	public void set_tipoCalculoDesconto(String _tipoCalculoDesconto) {
		this._tipoCalculoDesconto = _tipoCalculoDesconto;
	}

	// Comes from d.valor, while getValor reads this table's own valor column.
	@Lookup(alias = "valor_desconto", column = "valor", columnAlias="d")
	public Double get_valorDesconto() {
		return _valorDesconto;
	}

	public void set_valorDesconto(Double _valorDesconto) {
		this._valorDesconto = _valorDesconto;
	}
	
	// Read from d.data_limite as a String, so it is not converted to a date here.
	@Lookup(alias = "_dataLimite", column = "data_limite", columnAlias="d")
	public String get_dataLimite() {
		return _dataLimite;
	}

	public void set_dataLimite(String _dataLimite) {
		this._dataLimite = _dataLimite;
	}

	@Lookup(alias = "_diaVencimento", column = "dia_vencimento", columnAlias="d")
	public Integer get_diaVencimento() {
		return _diaVencimento;
	}

	public void set_diaVencimento(Integer _diaVencimento) {
		this._diaVencimento = _diaVencimento;
	}

	@Field(value="id_transacao_item_referencia")
	public Integer getIdTransacaoItemReferencia() {
		return idTransacaoItemReferencia;
	}

	public void setIdTransacaoItemReferencia(Integer idTransacaoItemReferencia) {
		this.idTransacaoItemReferencia = idTransacaoItemReferencia;
	}

	// flag_rateado is read as an Integer rather than a boolean.
	@Field (value="flag_rateado")
	public Integer getFlagRateado() {
		return flagRateado;
	}

	public void setFlagRateado(Integer flagRateado) {
		this.flagRateado = flagRateado;
	}

	// Holds d.id_plano_conta, the plan-account id set on the linked discount definition.
	@Lookup(alias = "_idPlanoConta", column = "id_plano_conta", columnAlias="d")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}

	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

	@Lookup(columnAlias = "d", column = "ordem", alias = "_ordem")
	public Integer get_ordem() {
		return _ordem;
	}

	public void set_ordem(Integer _ordem) {
		this._ordem = _ordem;
	}

	// This and _desconsiderarFinaisSemanaFeriados are Integer columns of d, read without
	// conversion to boolean, and either may be null.
	@Lookup(columnAlias = "d", column = "aplicar_desconto_sob_perda_convenio", alias = "_aplicarDescontoSobPerdaConvenio")
	public Integer get_aplicarDescontoSobPerdaConvenio() {
		return _aplicarDescontoSobPerdaConvenio;
	}

	public void set_aplicarDescontoSobPerdaConvenio(Integer _aplicarDescontoSobPerdaConvenio) {
		this._aplicarDescontoSobPerdaConvenio = _aplicarDescontoSobPerdaConvenio;
	}

	@Lookup(columnAlias = "d", column = "desconsiderar_finais_semana_feriados", alias = "_desconsiderarFinaisSemanaFeriados")
	public Integer get_desconsiderarFinaisSemanaFeriados() {
		return _desconsiderarFinaisSemanaFeriados;
	}

	public void set_desconsiderarFinaisSemanaFeriados(Integer _desconsiderarFinaisSemanaFeriados) {
		this._desconsiderarFinaisSemanaFeriados = _desconsiderarFinaisSemanaFeriados;
	}


	@Lookup(columnAlias="d", column = "instrucao", alias="_instrucaoDesconto")
	public String get_instrucaoDesconto() {
		return _instrucaoDesconto;
	}
	public void set_instrucaoDesconto(String _instrucaoDesconto) {
		this._instrucaoDesconto = _instrucaoDesconto;
	}

	// percentual is a separate column beside valor, and nothing here derives one from the other.
	@Field(value="percentual")
	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	// Unlike the fields declared beside it, this getter carries no @Field or @Lookup annotation.
	public Integer getIdConvenio() {
		return idConvenio;
	}

	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}

}
