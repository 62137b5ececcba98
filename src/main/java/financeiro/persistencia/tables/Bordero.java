/*
 * Maps rows of tb_bordero, keyed by id_bordero, holding a description, contract, send date, total
 * value and links to a receiving method, a bank profile and a reversal plan account. The default
 * query joins the receiving method and, through it, its agency account, so @Lookup getters can
 * expose the method's name and the account's id and name. Deleting a borderô is guarded by a check
 * that it has no rows in tb_bordero_boleto.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;
import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.beans.Base;

/**
 * excludeFields is an empty string here, while BoletoRemessa passes an empty array; neither names
 * a column.
 */
@Table(value = "tb_bordero", generator = "gen_tb_bordero", excludeFields = "")
@QueryDefault(alias = "bo", from = "tb_bordero bo "//
		+ "inner join tb_metodo_recebimento mr on mr.id_metodo_recebimento = bo.id_metodo_recebimento "//
		+ "inner join tb_agencia_conta ac on ac.id_agencia_conta = mr.id_agencia_conta "//
		, where = " bo.id_metodo_recebimento = bo.id_metodo_recebimento ")
@ValidateDelete(itens = {
		@ValidateItem(query = "tb_bordero_boleto bb where bb.id_bordero = :idBordero ", message = "Não é possível remover este Borderô pois existem boletos associados a ele"), })
public class Bordero extends Base implements Serializable {

	private Integer idBordero;
	private Integer idMetodoRecebimento;
	private Integer idPerfilBanco;
	private Integer idPlanoContaEstorno;
	private String descricao;
	private String contrato;
	private Date dataEnvio;
	private Double valorTotal;
	
	// Filled from the joined rows: _metodoRecebimento from mr.nome, _agenciaConta from ac.nome,
	// and _idAgenciaConta from ac.id_agencia_conta, which the join makes equal to
	// mr.id_agencia_conta.
	private String _metodoRecebimento;
	private Integer _idAgenciaConta;
	private String _agenciaConta; 

	@Field(value = "id_bordero", isPrimaryKey = true) 
	public Integer getIdBordero() {
		return this.idBordero;
	}

	public void setIdBordero(Integer idBordero) {
		this.idBordero = idBordero;
	}

	@Field("id_metodo_recebimento")
	public Integer getIdMetodoRecebimento() {
		return idMetodoRecebimento;
	}

	public void setIdMetodoRecebimento(Integer idMetodoRecebimento) {
		this.idMetodoRecebimento = idMetodoRecebimento;
	}

	@Field
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field
	public String getContrato() {
		return contrato;
	}

	public void setContrato(String contrato) {
		this.contrato = contrato;
	}
	
	@Lookup(columnAlias = "mr",column = "nome",alias = "_metodoRecebimento")
	public String get_metodoRecebimento() {
		return _metodoRecebimento;
	}

	public void set_metodoRecebimento(String _metodoRecebimento) {
		this._metodoRecebimento = _metodoRecebimento;
	}

	@Lookup(columnAlias = "ac",column = "nome",alias = "_agenciaConta")
	public String get_agenciaConta() {
		return _agenciaConta;
	}

	public void set_agenciaConta(String _agenciaConta) {
		this._agenciaConta = _agenciaConta;
	}

	@Field("data_envio")
	public Date getDataEnvio() {
		return dataEnvio;
	}

	public void setDataEnvio(Date dataEnvio) {
		this.dataEnvio = dataEnvio;
	}

	@Field("valor_total")
	public Double getValorTotal() {
		return valorTotal;
	}

	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}

	@Lookup(columnAlias = "ac", column = "id_agencia_conta", alias = "_idAgenciaConta")
	public Integer get_idAgenciaConta() {
		return _idAgenciaConta;
	}

	public void set_idAgenciaConta(Integer _idAgenciaConta) {
		this._idAgenciaConta = _idAgenciaConta;
	}

	@Field("id_perfil_banco")
	public Integer getIdPerfilBanco() {
		return idPerfilBanco;
	}

	public void setIdPerfilBanco(Integer idPerfilBanco) {
		this.idPerfilBanco = idPerfilBanco;
	}

	@Field("id_plano_conta_estorno")
	public Integer getIdPlanoContaEstorno() {
		return idPlanoContaEstorno;
	}

	public void setIdPlanoContaEstorno(Integer idPlanoContaEstorno) {
		this.idPlanoContaEstorno = idPlanoContaEstorno;
	}

}
