/*
 * Extends the payment plan persistence bean with two Gson-exposed lists, the plan's services and
 * its installments, so one object carries a plan together with its child items; reads use the
 * default query over tb_plano_pagamento aliased pp.
 */
package financeiro.webservice.rest;

import com.google.gson.annotations.Expose;

import financeiro.persistencia.tables.IPlanoParcela;
import financeiro.persistencia.tables.IPlanoServico;
import financeiro.persistencia.tables.PlanoPagamento;

import java.util.ArrayList;

import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

@Table(value = "tb_plano_pagamentoxxx", generator = "gen_tb_plano_pagamentoxx", excludeFields = "")
@QueryDefault(alias = "pp", from = "tb_plano_pagamento pp ", where = "1=1")
public class PlanoPagamentoWs extends PlanoPagamento
{
	/**
	 * Both lists start empty rather than null, so the getters can be iterated until a setter
	 * replaces them, and the setters store whatever list they are given, null included.
	 */
	@Expose
	private ArrayList<IPlanoServico> servicos = new ArrayList<>(0);

	@Expose
	private ArrayList<IPlanoParcela> parcelas = new ArrayList<>(0);

	public PlanoPagamentoWs()
	{

	}

	public ArrayList<IPlanoServico> getServicos()
	{
		return servicos;
	}

	public void setServicos(ArrayList<IPlanoServico> servicos)
	{
		this.servicos = servicos;
	}

	public ArrayList<IPlanoParcela> getParcelas()
	{
		return parcelas;
	}

	public void setParcelas(ArrayList<IPlanoParcela> parcelas)
	{
		this.parcelas = parcelas;
	}
}
