/*
 * Holds one line of a result statement: a chart-of-accounts entry with its code, description,
 * operation, forecast and actual amounts, charges, discounts, percentage, sub-plan count and an
 * index string. Each getter with @Field names the column the swa persistence layer pairs with that
 * property, and the setters only store the value given. All values are boxed types, so any of them
 * can be null when a column is absent or empty.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The bean is bound to tb_transacao rather than a table of its own, and excludeFields lists the
 * organisation and the creation and change audit columns, which are declared for Base-derived
 * beans elsewhere, so they are not part of this mapping.
 */
@Table(value="tb_transacao", generator="gen_tb_transacao", excludeFields={"id_org","id_usuario_criacao","id_usuario_alteracao","data_criacao","data_alteracao"})
public class DemonstrativoResultado extends Base implements Serializable {
	private Integer idPlanoConta;
	private String codigo;
	private String descricao;
	private String operacao;
	private Double valorPrevisto;
	private Double valorEfetivo;
	private Double valorEncargos;
	private Double valorDescontos;
	private Double percentual;
	private Integer nrSubPlanos;
	private String indice;

	// Getters with an explicit value use that snake_case column name; bare @Field, as on codigo or
	// percentual below, gives no name of its own.
	@Field(value="id_plano_conta")
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	@Field
	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field
	public String getOperacao() {
		return operacao;
	}

	public void setOperacao(String operacao) {
		this.operacao = operacao;
	}

	@Field(value="valor_previsto")
	public Double getValorPrevisto() {
		return valorPrevisto;
	}

	public void setValorPrevisto(Double valorPrevisto) {
		this.valorPrevisto = valorPrevisto;
	}

	@Field(value="valor_efetivo")
	public Double getValorEfetivo() {
		return valorEfetivo;
	}

	public void setValorEfetivo(Double valorEfetivo) {
		this.valorEfetivo = valorEfetivo;
	}

	@Field(value="valor_encargos")
	public Double getValorEncargos() {
		return valorEncargos;
	}

	public void setValorEncargos(Double valorEncargos) {
		this.valorEncargos = valorEncargos;
	}

	@Field(value="valor_descontos")
	public Double getValorDescontos() {
		return valorDescontos;
	}

	public void setValorDescontos(Double valorDescontos) {
		this.valorDescontos = valorDescontos;
	}

	@Field
	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	// Count of child plans under this account entry; stored as given, with no check against the
	// rows actually loaded.
	@Field(value="nr_sub_planos")
	public Integer getNrSubPlanos() {
		return nrSubPlanos;
	}

	public void setNrSubPlanos(Integer nrSubPlanos) {
		this.nrSubPlanos = nrSubPlanos;
	}

	@Field
	public String getIndice() {
		return indice;
	}

	public void setIndice(String indice) {
		this.indice = indice;
	}

}
