/*
 * Holds one plan account as a row of a selectable list for an account group; the class has no
 * table mapping annotations. Calling setIdGrupoContas marks the row both original and selected, so
 * rows given a group id start ticked and the rest start unticked. Later setSelecionado calls can
 * change the selection while original keeps the starting state, so a caller can compare the two.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.beans.Base;

public class GrupoContasLista extends Base {
	private Integer idGrupoContas;
	private Integer idGrupoContasPlano;
	private Integer idPlanoConta;
	
	private String _planoConta;
	private String _codigo;
	private String _operacao;
	private Integer _nrSubPlanos;
	
	private boolean original = false;
	private boolean selecionado = false;
	
	public Integer getIdGrupoContas() {
		return idGrupoContas;
	}
	/**
	 * Sets both flags even when the id passed is null, and overwrites any earlier setOriginal or
	 * setSelecionado. Those setters must therefore be called after this one to take effect.
	 */
	public void setIdGrupoContas(Integer idGrupoContas) {
		this.idGrupoContas = idGrupoContas;
		original = true;
		selecionado = true;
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
	
	
	public String get_codigo() {
		return _codigo;
	}
	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}
	
	
	
	public String get_operacao() {
		return _operacao;
	}
	public void set_operacao(String _operacao) {
		this._operacao = _operacao;
	}
	
	
	
	public boolean isOriginal() {
		return original;
	}
	public void setOriginal(boolean original) {
		this.original = original;
	}
	
	public boolean isSelecionado() {
		return selecionado;
	}
	public void setSelecionado(boolean selecionado) {
		this.selecionado = selecionado;
	}
	
	public Integer getIdGrupoContasPlano() {
		return idGrupoContasPlano;
	}
	public void setIdGrupoContasPlano(Integer idGrupoContasPlano) {
		this.idGrupoContasPlano = idGrupoContasPlano;
	}
	
	public Integer get_nrSubPlanos() {
		return _nrSubPlanos;
	}
	public void set_nrSubPlanos(Integer _nrSubPlanos) {
		this._nrSubPlanos = _nrSubPlanos;
	}
	
	
	
	
}
