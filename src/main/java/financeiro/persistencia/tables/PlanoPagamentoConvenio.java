/*
 * Maps one link between a payment plan and a convenio (agreement) to a table row, with read-only
 * columns pulled in from related tables. Plain id and value properties are persisted through
 * @Field. The underscore-prefixed properties are filled through @Lookup from the aliases that the
 * default query joins in. The Convenio object reference has no mapping annotation, so it is set
 * and read only in memory.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The two inner joins mean a row is listed only when both its payment plan and its convenio exist.
 * The left join on tb_usuario keeps rows whose creator id has no matching user, and for those rows
 * _usuarioCriacao comes back null.
 */
@Table(value = "tb_plano_pagamento_convenio", generator = "gen_tb_plano_pagamento_convenio", excludeFields = "")
@QueryDefault(alias = "ppc",
		from = "tb_plano_pagamento_convenio ppc " +
        "\tjoin tb_plano_pagamento pp on (pp.id_plano_pagamento = ppc.id_plano_pagamento) " +
        "\tjoin tb_convenio c on (c.id_convenio = ppc.id_convenio) " +
		"\tleft join tb_usuario uc on (uc.id_usuario = ppc.id_usuario_criacao) ",
		where = " 1=1")
public class PlanoPagamentoConvenio extends Base implements Serializable {

	private Integer 	idPlanoPagamentoConvenio;
	private Integer		idPlanoPagamento;
	private Integer		idConvenio;
	private Double      valor;
	
	private String 		_convenio;
	private String 		_tipoCalculo;
	private Integer 	_deduzirValorOriginal;
	private String	_usuarioCriacao;

	
	private Convenio  	convenio;
	
   	@Field(value = "id_plano_pagamento_convenio", isPrimaryKey = true)
	public Integer getIdPlanoPagamentoConvenio() {
		return idPlanoPagamentoConvenio;
	}
	
	public void setIdPlanoPagamentoConvenio(Integer idPlanoPagamentoConvenio) {
		this.idPlanoPagamentoConvenio = idPlanoPagamentoConvenio;
	}
	
   	@Field("id_plano_pagamento")
	public Integer getIdPlanoPagamento() {
		return idPlanoPagamento;
	}
	
	public void setIdPlanoPagamento(Integer idPlanoPagamento) {
		this.idPlanoPagamento = idPlanoPagamento;
	}
	
   	@Field("id_convenio")
	public Integer getIdConvenio() {
		return idConvenio;
	}
	
	public void setIdConvenio(Integer idConvenio) {
		this.idConvenio = idConvenio;
	}
	
   	@Field("valor")
	public Double getValor() {
		return valor;
	}
	
	public void setValor(Double valor) {
		this.valor = valor;
	}

   	/**
   	 * Reads the convenio's tipo column, not a column named tipo_calculo, even though the property
   	 * is called _tipoCalculo.
   	 */
   	@Lookup(columnAlias = "c", column = "tipo",	alias = "_tipoCalculo")
	public String get_tipoCalculo() {
		return _tipoCalculo;
	}

	public void set_tipoCalculo(String _tipoCalculo) {
		this._tipoCalculo = _tipoCalculo;
	}

	/**
	 * Despite the name, this returns the Convenio reference held in the convenio field.
	 */
	public Convenio getDesconto() {
		return convenio;
	}

	public void setDesconto(Convenio convenio) {
		this.convenio = convenio;
	}
	
	@Lookup(columnAlias = "c", column = "descricao",	alias = "_convenio")
	public String get_convenio() {
		return _convenio;
	}
	
	public void set_convenio(String _convenio) {
		this._convenio = _convenio;
	}
	
	/**
	 * Stored as an Integer taken from the convenio row, so its value follows that column's
	 * encoding.
	 */
	@Lookup(columnAlias = "c", column = "deduzir_valor_original",	alias = "_deduzirValorOriginal")
	public Integer get_deduzirValorOriginal() {
		return _deduzirValorOriginal;
	}
	
	public void set_deduzirValorOriginal(Integer _deduzirValorOriginal) {
		this._deduzirValorOriginal = _deduzirValorOriginal;
	}

	@Lookup(columnAlias = "uc", column = "nome",	alias = "_usuarioCriacao")
	public String get_usuarioCriacao() {
		return _usuarioCriacao;
	}
	
	public void set_usuarioCriacao(String _usuarioCriacao) {
		this._usuarioCriacao = _usuarioCriacao;
	}
	
	
}
