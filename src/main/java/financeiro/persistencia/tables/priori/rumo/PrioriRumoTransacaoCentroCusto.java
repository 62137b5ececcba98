/*
 * Maps rows of tb_transacao_centro_custo to a bean that also carries the cost center's description
 * and code and, where present, its entry in tb_priori_rumo_centro_custo. Every annotated getter
 * uses @Lookup with one of the default query's aliases tcc, cc or prcc, and isValido() then tests
 * the one value that comes through the optional join.
 */
package financeiro.persistencia.tables.priori.rumo;

import base.util.validate.Validate;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Persistence Base class for the tb_transacao_centro_custo table.
 */
@Table(value = "tb_transacao_centro_custo", generator = "gen_tb_transacao_centro_custo", excludeFields = "")	
@QueryDefault(alias = "tcc", from = 
" tb_transacao_centro_custo tcc " +
" INNER JOIN tb_centro_custo cc on cc.id_centro_custo = tcc.id_centro_custo" +
" LEFT JOIN  tb_priori_rumo_centro_custo prcc on prcc.id_centro_custo = tcc.id_centro_custo", where = " 1=1 ")
public class PrioriRumoTransacaoCentroCusto extends Base {
	
	private Integer _idTransacaoCentroCusto;	
	private Integer _idCentroCusto;
	private String _centroCusto;
	private String _codigoCentroCusto; 
	/**
	 * Filled from the LEFT JOIN on prcc, so it is null whenever the cost center has no row in
	 * tb_priori_rumo_centro_custo; isValido() depends on exactly that case.
	 */
	private String _ContaRumoCentroCusto;
	private Double _valor;	
	private Double _percentual;
	//auxiliares
	private boolean isValido;
	
				
	public PrioriRumoTransacaoCentroCusto() {
		super();
	}
	
	@Lookup(columnAlias = "tcc", column = "id_transacao_centro_custo", alias = "_idTransacaoCentroCusto")
	public Integer get_idTransacaoCentroCusto() {
		return _idTransacaoCentroCusto;
	}
	public void set_idTransacaoCentroCusto(Integer _idTransacaoCentroCusto) {
		this._idTransacaoCentroCusto = _idTransacaoCentroCusto;
	}
	
	/**
	 * Read through cc instead of tcc; the INNER JOIN makes both ids equal, and a transaction row
	 * whose cost center is absent from tb_centro_custo is not returned at all.
	 */
	@Lookup(columnAlias = "cc", column = "id_centro_custo", alias = "_idCentroCusto")
	public Integer get_idCentroCusto() {
		return _idCentroCusto;
	}
	public void set_idCentroCusto(Integer _idCentroCusto) {
		this._idCentroCusto = _idCentroCusto;
	}
	
	@Lookup(columnAlias = "cc", column = "descricao", alias = "_centroCusto")
	public String get_centroCusto() {
		return _centroCusto;
	}
	public void set_centroCusto(String _centroCusto) {
		this._centroCusto = _centroCusto;
	}
	
	@Lookup(columnAlias = "cc", column = "codigo", alias = "_codigoCentroCusto")
	public String get_codigoCentroCusto() {
		return _codigoCentroCusto;
	}
	public void set_codigoCentroCusto(String _codigoCentroCusto) {
		this._codigoCentroCusto = _codigoCentroCusto;
	}
	
	@Lookup(columnAlias = "prcc", column = "codigo_centro_custo_rumo", alias = "_ContaRumoCentroCusto")
	public String get_ContaRumoCentroCusto() {
		return _ContaRumoCentroCusto;
	}
	public void set_ContaRumoCentroCusto(String _ContaRumoCentroCusto) {
		this._ContaRumoCentroCusto = _ContaRumoCentroCusto;
	}
	@Lookup(columnAlias = "tcc", column = "valor", alias = "_valor")
	public Double get_valor() {
		return _valor;
	}
	public void set_valor(Double _valor) {
		this._valor = _valor;
	}
	
	@Lookup(columnAlias = "tcc", column = "percentual", alias = "_percentual")
	public Double get_percentual() {
		return _percentual;
	}
	public void set_percentual(Double _percentual) {
		this._percentual = _percentual;
	}
	
	/**
	 * Computed from _ContaRumoCentroCusto alone, not from the isValido field: a code that
	 * Validate.isNullOrEmpty rejects, as the left join yields for an unmapped cost center, gives
	 * false, and any other code gives true.
	 */
	public boolean isValido() {
		if (Validate.isNullOrEmpty(_ContaRumoCentroCusto)) {	
			return false; 
		}
		return true;
	}
	
	public void setValido(boolean isValido) {
		this.isValido = isValido;
	}

}
