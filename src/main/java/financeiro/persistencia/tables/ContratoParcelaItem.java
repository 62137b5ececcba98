/*
 * Maps one row of tb_contrato_parcela_item, an amount for one service within a contract parcel,
 * keyed by gen_tb_contrato_parcela_item. Its default query inner-joins the parcel, the service,
 * the contract and the service's plan of account, and @Lookup getters copy the account id, account
 * description, operation, service description and the service's aplica_convenios and
 * aplica_responsaveis values from those joins. Through IPlanoItem the item id is the same field as
 * the primary key, and the parcel id is the same field as the id_contrato_parcela foreign key.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * All four joins are inner, so an item whose parcel, service, contract or plan of account row is
 * missing is not returned by default queries.
 */
@Table(value = "tb_contrato_parcela_item", generator = "gen_tb_contrato_parcela_item", excludeFields = "")
@QueryDefault(alias = "it", from = " tb_contrato_parcela_item it inner join tb_contrato_parcela cp on it.id_contrato_parcela = cp.id_contrato_parcela inner join tb_servico s on it.id_servico = s.id_servico"
		+ " inner join tb_contrato con on cp.id_contrato = con.id_contrato inner join tb_plano_conta pc on pc.id_plano_conta = s.id_plano_conta ",
where = " it.id_contrato_parcela = cp.id_contrato_parcela ")
public class ContratoParcelaItem extends Base implements IPlanoItem {
	private Integer idContratoParcelaItem;
	private Integer idContratoParcela;
	private Integer idServico;
	/**
	 * Key of the payment plan parcel item this row came from; a plain column with no join in the
	 * default query.
	 */
	private Integer idPlanoPagamentoParcelaItem;
	private Integer idServicoItem;
	private Double valor;

	/**
	 * These four fields are filled from the joined plan of account (pc) and service (s) aliases,
	 * not from this table.
	 */
	private Integer _idPlanoConta;
	private String _planoConta;
	private String _operacao;
	private String _servico;

	/**
	 * Copied from the joined service row (alias s), so every item of the same service reports the
	 * same values.
	 */
	private Integer _aplicaConvenios;
	private Integer _aplicaResponsaveis;

	@Field(value = "id_servico")
	@Override
	public Integer getIdServico() {
		return idServico;
	}

	@Override
	public void setIdServico(Integer idServico) {
		this.idServico = idServico;
	}

	@Field
	@Override
	public Double getValor() {
		return valor;
	}

	@Override
	public void setValor(Double valor) {
		this.valor = valor;
	}

	@Lookup(columnAlias = "pc", column = "id_plano_conta", alias = "_idPlanoConta")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}

	public void set_idPlanoConta(Integer _idPlanoConta) {
		this._idPlanoConta = _idPlanoConta;
	}

	@Lookup(columnAlias = "pc", column = "descricao", alias = "_planoConta")
	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}

	@Lookup(columnAlias = "pc", column = "operacao", alias = "_operacao")
	public String get_operacao() {
		return _operacao;
	}

	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}

	@Lookup(columnAlias = "s", column = "descricao", alias = "_servico")
	public String get_servico() {
		return _servico;
	}

	public void set_servico(String _servico) {
		this._servico = _servico;
	}

	@Field(value = "id_contrato_parcela_item", isPrimaryKey = true)
	public Integer getIdContratoParcelaItem() {
		return idContratoParcelaItem;
	}

	public void setIdContratoParcelaItem(Integer idContratoParcelaItem) {
		this.idContratoParcelaItem = idContratoParcelaItem;
	}

	@Field(value = "id_contrato_parcela")
	public Integer getIdContratoParcela() {
		return idContratoParcela;
	}

	public void setIdContratoParcela(Integer idContratoParcela) {
		this.idContratoParcela = idContratoParcela;
	}

	@Field(value = "id_plano_pagamento_parcela_item")
	public Integer getIdPlanoPagamentoParcelaItem() {
		return idPlanoPagamentoParcelaItem;
	}

	public void setIdPlanoPagamentoParcelaItem(
			Integer idPlanoPagamentoParcelaItem) {
		this.idPlanoPagamentoParcelaItem = idPlanoPagamentoParcelaItem;
	}

	@Lookup(columnAlias = "s", column = "aplica_convenios", alias = "_aplicaConvenios")
	public Integer get_aplicaConvenios() {
		return _aplicaConvenios;
	}

	public void set_aplicaConvenios(Integer _aplicaConvenios) {
		this._aplicaConvenios = _aplicaConvenios;
	}

	@Lookup(columnAlias = "s", column = "aplica_responsaveis", alias = "_aplicaResponsaveis")
	public Integer get_aplicaResponsaveis() {
		return _aplicaResponsaveis;
	}

	public void set_aplicaResponsaveis(Integer _aplicaResponsaveis) {
		this._aplicaResponsaveis = _aplicaResponsaveis;
	}

	/**
	 * The interface's item id is the primary key field, so setIdPlanoParcelaItem overwrites the
	 * key.
	 */
	@Override
	public Integer getIdPlanoParcelaItem() {
		return idContratoParcelaItem;
	}

	@Override
	public void setIdPlanoParcelaItem(Integer idPlanoParcelaItem) {
		this.idContratoParcelaItem = idPlanoParcelaItem;
	}

	/**
	 * Unlike the item id, this maps to the parent parcel's foreign key, not to this row's own key.
	 */
	@Override
	public Integer getIdPlanoParcela() {
		return idContratoParcela;
	}

	@Override
	public void setIdPlanoParcela(Integer idPlanoParcela) {
		this.idContratoParcela = idPlanoParcela;
	}

	/**
	 * Uses the joined service description, which is null unless the row was loaded through the
	 * default query or set by hand.
	 */
	@Override
	public String toString() {
		return "servico: " + this.get_servico() + " - valor: " + this.getValor();
	}
	
	@Override
	public Integer getIdServicoItem() {
		return idServicoItem;
	}


	@Override
	public void setIdServicoItem(Integer idServicoItem) {
		this.idServicoItem = idServicoItem;
	}

	/**
	 * Always returns null; the item has no group column of its own.
	 */
	@Override
	public String getGrupo() {
		return null;
	}

}
