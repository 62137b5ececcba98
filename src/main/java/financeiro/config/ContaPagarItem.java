/*
 * Holds one line of an item in memory: a description, a Double value and an idPlanoConta, together
 * with underscore-prefixed strings and an Integer kept beside that id, plus a list of
 * RateioCentroCusto entries. Unlike the beans annotated for tables here, it declares no @Table or
 * @Field mapping.
 */
package financeiro.config;

import financeiro.persistencia.tables.RateioCentroCusto;

import java.io.Serializable;
import java.util.ArrayList;

import swa.persistency.beans.Base;

public class ContaPagarItem extends Base implements Serializable {

	private String descricao;
	private Integer idPlanoConta;
	private String _planoConta;
	private String _codigoPlanoConta;
	private String _indicePlanoConta;
	private String _operacaoPlanoConta;
	private Integer _redutora;
	/**
	 * valor is a boxed Double that stays null until set, so arithmetic on it needs a null check
	 * first.
	 */
	private Double valor;
	private ArrayList<RateioCentroCusto> centrosCusto;
	
	/**
	 * The list is created here, so getCentrosCusto never returns null for a new item. Callers add
	 * entries to it directly, because there is no setter.
	 */
	public ContaPagarItem(){
		this.centrosCusto = new ArrayList<RateioCentroCusto>();
	}
	
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}

	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
	}

	public String get_planoConta() {
		return _planoConta;
	}

	public void set_planoConta(String _planoConta) {
		this._planoConta = _planoConta;
	}

	/**
	 * @return the _codigoPlanoConta
	 */
	public String get_codigoPlanoConta() {
		return _codigoPlanoConta;
	}

	/**
	 * @param _codigoPlanoConta the _codigoPlanoConta to set
	 */
	public void set_codigoPlanoConta(String _codigoPlanoConta) {
		this._codigoPlanoConta = _codigoPlanoConta;
	}
	
	/**
	 * @return the _indicePlanoConta
	 */
	public String get_indicePlanoConta() {
		return _indicePlanoConta;
	}

	/**
	 * @param _indicePlanoConta the _indicePlanoConta to set
	 */
	public void set_indicePlanoConta(String _indicePlanoConta) {
		this._indicePlanoConta = _indicePlanoConta;
	}

	public Double getValor() {
		return valor;
	}

	public void setValor(Double valor) {
		this.valor = valor;
	}

	/**
	 * @return the _operacaoPlanoConta
	 */
	public String get_operacaoPlanoConta() {
		return _operacaoPlanoConta;
	}

	/**
	 * @param _operacaoPlanoConta the _operacaoPlanoConta to set
	 */
	public void set_operacaoPlanoConta(String _operacaoPlanoConta) {
		this._operacaoPlanoConta = _operacaoPlanoConta;
	}

	/**
	 * @return the _redutora
	 */
	public Integer get_redutora() {
		return _redutora;
	}

	/**
	 * @param _redutora the _redutora to set
	 */
	public void set_redutora(Integer _redutora) {
		this._redutora = _redutora;
	}

	/**
	 * Returns the same list the item holds, so additions or removals through this reference change
	 * the item itself.
	 */
	public ArrayList<RateioCentroCusto> getCentrosCusto(){
		return this.centrosCusto;
	}
	
}
