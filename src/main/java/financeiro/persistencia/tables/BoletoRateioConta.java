/*
 * Maps tb_boleto_rateio_conta rows, each a bank account under one BoletoRateio, with its titular,
 * agência, conta and check digits, percentual, credit days, order and receptor code. The default
 * query goes from the account to its parent rateio and then inner-joins the parent's payment
 * method and unit, so the underscore id and name properties describe the parent, not columns of
 * this table. _valorRateio is the only underscore property with no mapping annotation.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Every join is an inner join, so an account whose parent rateio, method or unit is missing does
 * not appear in the default query.
 */
@Table(value = "tb_boleto_rateio_conta", generator = "gen_tb_boleto_rateio_conta",
	excludeFields = {"id_org" })
@QueryDefault(alias = "brc",
	from = "tb_boleto_rateio_conta brc " + 
			" inner join tb_boleto_rateio br on br.id_boleto_rateio = brc.id_boleto_rateio "+
			" inner join tb_metodo_recebimento mr on mr.id_metodo_recebimento = br.id_metodo_recebimento " +
			" inner join tb_unidade_fisica uf on uf.id_unidade_fisica = br.id_unidade_fisica ",
		where = " mr.id_metodo_recebimento = br.id_metodo_recebimento ")
public class BoletoRateioConta extends Base implements Serializable {
	private Integer idBoletoRateioConta;
	private Integer idBoletoRateio;
	// Maps column ordem; nothing here checks that it is unique within a rateio.
	private Integer ordem;
	private String titular;
	private String agencia;
	private String dvAgencia;
	private String conta;
	private String dvConta;
	// Stored as given in column percentual; no range or sum across accounts is checked here.
	private Double percentual;
	private Integer qtdDiasCredito;
	private Integer _idUnidadeFisica;
	private String _unidadeFisica;
	private Integer _idMetodoRecebimento;
	private String _metodoRecebimento;
	private Double _valorRateio;
	private String codigoReceptor;


	@Field(value = "id_boleto_rateio_conta", isPrimaryKey = true)
	public Integer getIdBoletoRateioConta() {
		return idBoletoRateioConta;
	}

	public void setIdBoletoRateioConta(Integer idBoletoRateioConta) {
		this.idBoletoRateioConta = idBoletoRateioConta;
	}

	@Field("id_boleto_rateio")
	public Integer getIdBoletoRateio() {
		return idBoletoRateio;
	}

	public void setIdBoletoRateio(Integer idBoletoRateio) {
		this.idBoletoRateio = idBoletoRateio;
	}

	@Field("ordem")
	public Integer getOrdem() {
		return ordem;
	}

	public void setOrdem(Integer ordem) {
		this.ordem = ordem;
	}

	@Field("titular")
	public String getTitular() {
		return titular;
	}

	public void setTitular(String titular) {
		this.titular = titular;
	}

	@Field("agencia")
	public String getAgencia() {
		return agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	@Field("dv_agencia")
	public String getDvAgencia() {
		return dvAgencia;
	}

	public void setDvAgencia(String dvAgencia) {
		this.dvAgencia = dvAgencia;
	}
	
	@Field("conta")
	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	@Field("dv_conta")
	public String getDvConta() {
		return dvConta;
	}

	public void setDvConta(String dvConta) {
		this.dvConta = dvConta;
	}
	
	@Field("percentual")
	public Double getPercentual() {
		return percentual;
	}

	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}

	@Field("qtd_dias_credito")
	public Integer getQtdDiasCredito() {
		return qtdDiasCredito;
	}

	public void setQtdDiasCredito(Integer qtdDiasCredito) {
		this.qtdDiasCredito = qtdDiasCredito;
	}

	// Read from the unit joined through the parent rateio (br.id_unidade_fisica), so every account
	// of one rateio gets the same value.
	@Lookup(columnAlias = "uf", column = "id_unidade_fisica", alias = "_idUnidadeFisica")
	public Integer get_idUnidadeFisica() {
		return _idUnidadeFisica;
	}

	public void set_idUnidadeFisica(Integer _idUnidadeFisica) {
		this._idUnidadeFisica = _idUnidadeFisica;
	}

	@Lookup(columnAlias = "uf", column = "nome", alias = "_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}

	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}

	// Likewise taken from the parent rateio's payment method, not from a column of
	// tb_boleto_rateio_conta.
	@Lookup(columnAlias = "mr", column = "id_metodo_recebimento", alias = "_idMetodoRecebimento")
	public Integer get_idMetodoRecebimento() {
		return _idMetodoRecebimento;
	}

	public void set_idMetodoRecebimento(Integer _idMetodoRecebimento) {
		this._idMetodoRecebimento = _idMetodoRecebimento;
	}

	@Lookup(columnAlias = "mr", column = "nome", alias = "_metodoRecebimento")
	public String get_metodoRecebimento() {
		return _metodoRecebimento;
	}

	public void set_metodoRecebimento(String _metodoRecebimento) {
		this._metodoRecebimento = _metodoRecebimento;
	}

	// Carries no @Field or @Lookup, unlike the other underscore properties, so its value comes
	// only from set_valorRateio.
	public Double get_valorRateio() {
		return _valorRateio;
	}

	public void set_valorRateio(Double _valorRateio) {
		this._valorRateio = _valorRateio;
	}

	// Maps column codigo_receptor, which is read and written with the other own columns.
	@Field("codigo_receptor")
	public String getCodigoReceptor() {
		return codigoReceptor;
	}

	public void setCodigoReceptor(String codigoReceptor) {
		this.codigoReceptor = codigoReceptor;
	}
	
}
