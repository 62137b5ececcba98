/*
 * Maps tb_boleto_rateio rows, each linking one payment method to one unidade física, with a
 * description and a status. The default query inner-joins both referenced tables, so the two
 * @Lookup properties hold their names and rows missing either reference are not returned.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner joins, so a rateio whose method or unit row is absent is left out of the
 * default query.
 */
@Table(value = "tb_boleto_rateio", generator = "gen_tb_boleto_rateio",
		excludeFields = { })
@QueryDefault(alias = "br",
		from = "tb_boleto_rateio br " +
				" inner join tb_metodo_recebimento mr on mr.id_metodo_recebimento = br.id_metodo_recebimento " +
				" inner join tb_unidade_fisica uf on uf.id_unidade_fisica = br.id_unidade_fisica ",
		where = " mr.id_metodo_recebimento = br.id_metodo_recebimento ")
public class BoletoRateio extends Base implements Serializable {
	// The ids are this table's own columns; _unidadeFisica and _metodoRecebimento are their
	// display names from the joins.
	private Integer idBoletoRateio;
	private Integer idMetodoRecebimento;
	private Integer idUnidadeFisica;
	private String descricao;
	private String status;
	private String _unidadeFisica;
	private String _metodoRecebimento;

	@Field(value = "id_boleto_rateio", isPrimaryKey = true)
	public Integer getIdBoletoRateio() {
		return idBoletoRateio;
	}

	public void setIdBoletoRateio(Integer idBoletoRateio) {
		this.idBoletoRateio = idBoletoRateio;
	}

	@Field("id_metodo_recebimento")
	public Integer getIdMetodoRecebimento() {
		return idMetodoRecebimento;
	}

	public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Field("id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field("status")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	// Name of the unit whose id matches br.id_unidade_fisica.
	@Lookup(columnAlias = "uf", column = "nome", alias = "_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}

	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}

	// Name of the payment method whose id matches br.id_metodo_recebimento.
	@Lookup(columnAlias = "mr", column = "nome", alias = "_metodoRecebimento")
	public String get_metodoRecebimento() {
		return _metodoRecebimento;
	}

	public void set_metodoRecebimento(String _metodoRecebimento) {
		this._metodoRecebimento = _metodoRecebimento;
	}
}
