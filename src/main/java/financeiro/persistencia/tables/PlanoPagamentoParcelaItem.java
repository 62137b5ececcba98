/*
 * Maps one row of tb_plano_pagamento_parcela_item, which records a service and an amount inside
 * one installment of a payment plan. Besides its own columns, each item carries lookup values
 * filled from the tables joined by the default query. These are the account plan's id, description
 * and operation, the service description and the plan id. An update check is declared for the
 * whole type, and the class also exposes its keys through a second set of accessor names.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateItem;
import swa.persistency.annotation.validate.ValidateUpdate;
import swa.persistency.beans.Base;

/**
 * The default query's joins let an item reach its installment, service, plan and account plan
 * through the aliases ppp, s, pp and pc. Because these are inner joins, items without a match in
 * any of them are dropped. The update-validation query selects the item's installment only when
 * that installment has more than one item. Its message says the installment value can't be changed
 * in that case.
 */
@Table(value="tb_plano_pagamento_parcela_item", generator="gen_tb_plano_pagamento_parcela_item",
 excludeFields="")
@QueryDefault(alias="it", from=" tb_plano_pagamento_parcela_item it, tb_plano_pagamento_parcela ppp, " +
		"tb_servico s, tb_plano_pagamento pp, tb_plano_conta pc ", where = " it.id_plano_pagamento_parcela = ppp.id_plano_pagamento_parcela " +
				"and it.id_servico = s.id_servico and ppp.id_plano_pagamento = pp.id_plano_pagamento and s.id_plano_conta = pc.id_plano_conta ")
@ValidateUpdate(
		 
	itens=@ValidateItem(
					query=	"	tb_plano_pagamento_parcela ppp " +
							" WHERE " +
							"	ppp.id_plano_pagamento_parcela = :idPlanoPagamentoParcela " +
							"	AND 1 < (SELECT " +
							"				count(*) " +
							"			 FROM " +
							"				tb_plano_pagamento_parcela_item ppi " +
							"			 WHERE " +
							"					ppi.id_plano_pagamento_parcela = ppp.id_plano_pagamento_parcela" +
							"			) ",
							
					message="Não é possível alterar o valor da parcela do plano de pagamento " +
							"devido a ela possuir mais de um item!"
					)
		) 
public class PlanoPagamentoParcelaItem extends Base implements IPlanoItem {

	private Integer idPlanoPagamentoParcelaItem;
	private Integer idPlanoPagamentoParcela;
	private Integer idServico;
	private Double valor;
	private Integer idServicoItem;
	
	//Lookups
	private Integer _idPlanoConta;
	private String _planoConta;
	private String _operacao;
	private String _servico;
	private Integer _idPlanoPagamento;
	
	
	@Field(value="id_plano_pagamento_parcela_item", isPrimaryKey=true)
	public Integer getIdPlanoPagamentoParcelaItem() {
		return idPlanoPagamentoParcelaItem;
	}
	public void setIdPlanoPagamentoParcelaItem(Integer idPlanoPagamentoParcelaItem) {
		this.idPlanoPagamentoParcelaItem = idPlanoPagamentoParcelaItem;
	}
	@Field(value="id_plano_pagamento_parcela")
	public Integer getIdPlanoPagamentoParcela() {
		return idPlanoPagamentoParcela;
	}
	public void setIdPlanoPagamentoParcela(Integer idPlanoPagamentoParcela) {
		this.idPlanoPagamentoParcela = idPlanoPagamentoParcela;
	}
	@Field(value="id_servico")
	public Integer getIdServico() {
		return idServico;
	}
	public void setIdServico(Integer idServico) {
		this.idServico = idServico;
	}
	@Field
	public Double getValor() {
		return valor;
	}
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	/**
	 * The lookup values below come from the joined tables named by columnAlias, not from this
	 * table. descricao is read twice: from pc for the account plan and from s for the service.
	 */
	@Lookup(alias="_idPlanoConta", column="id_plano_conta", columnAlias="pc")
	public Integer get_idPlanoConta() {
		return _idPlanoConta;
	}
	public void set_idPlanoConta(Integer planoConta) {
		this._idPlanoConta = planoConta;
	}
	@Lookup(alias="_planoConta", column="descricao", columnAlias="pc")
	public String get_planoConta() {
		return _planoConta;
	}
	public void set_planoConta(String planoConta) {
		this._planoConta = planoConta;
	}
	@Lookup(alias="_operacao", column="operacao", columnAlias="pc")
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String operacao) {
		this._operacao = operacao;
	}
	@Lookup(alias="_servico", column="descricao", columnAlias="s")
	public String get_servico() {
		return _servico;
	}
	public void set_servico(String servico) {
		this._servico = servico;
	}
	/**
	 * Alias accessors for the primary key; they read and write the same field as
	 * getIdPlanoPagamentoParcelaItem.
	 */
	public Integer getIdPlanoParcelaItem() {
		return idPlanoPagamentoParcelaItem;
	}
	public void setIdPlanoParcelaItem(Integer idPlanoParcelaItem) {
		this.idPlanoPagamentoParcelaItem = idPlanoParcelaItem;
	}
	/**
	 * Alias accessors for the installment foreign key, sharing the field behind
	 * getIdPlanoPagamentoParcela.
	 */
	public Integer getIdPlanoParcela() {
		return idPlanoPagamentoParcela;
	}
	public void setIdPlanoParcela(Integer idPlanoParcela) {
		this.idPlanoPagamentoParcela = idPlanoParcela;
	}

	@Lookup(alias="_idPlanoPagamento", column="id_plano_pagamento", columnAlias="pp")
	public Integer get_idPlanoPagamento() {
		return _idPlanoPagamento;
	}
	public void set_idPlanoPagamento(Integer pagamento) {
		this._idPlanoPagamento = pagamento;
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
	 * Items carry no group, so this always returns null.
	 */
	@Override
	public String getGrupo() {
		return null;
	}
	
}
