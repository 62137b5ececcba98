/*
 * Maps a tb_centro_custo row to a Rumo cost center code and a percentage. The default query left
 * joins the mapping table onto every cost center. Centers without a mapping row come back with
 * null mapping fields. Their underscore fields, read through alias cc, are still filled from the
 * cost center row.
 */
package financeiro.persistencia.tables.priori.rumo;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_priori_rumo_centro_custo",generator="gen_tb_priori_rumo_centro_custo",excludeFields={"id_org"}) 
@QueryDefault(alias="prcc",from=" tb_centro_custo cc" 
		+ " left join tb_priori_rumo_centro_custo prcc  on cc.id_centro_custo = prcc.id_centro_custo " 
		,where=" 1=1 ")
public class PrioriRumoCentroCusto extends Base{
	
	private Integer idPrioriRumoCentroCusto;
	private Integer idCentroCusto;
	private String codigoCentroCustoRumo;
	// percentual carries no @Field or @Lookup annotation, unlike every other property of this
	// class.
	private Double percentual;
	
	// These are filled from cost center columns through @Lookup. _idCentroCusto stays set when
	// there is no mapping row and idCentroCusto is null.
	private Integer _idCentroCusto;
	private String _descricao;
	private String _status;
	private String _codigo;
	private String _indice;
	private Integer _idCliente;
	private Integer _nrSubCentrosCusto;

	@Field(value="id_priori_rumo_centro_custo",isPrimaryKey=true)
	public Integer getIdPrioriRumoCentroCusto() {
		return idPrioriRumoCentroCusto;
	}
	public void setIdPrioriRumoCentroCusto(Integer idPrioriRumoCentroCusto) {
		this.idPrioriRumoCentroCusto = idPrioriRumoCentroCusto;
	}
	
	@Field("codigo_centro_custo_rumo")
	public String getCodigoCentroCustoRumo() {
		return codigoCentroCustoRumo;
	}
	public void setCodigoCentroCustoRumo(String codigoCentroCustoRumo) {
		this.codigoCentroCustoRumo = codigoCentroCustoRumo;
	}

	@Field("id_centro_custo")
	public Integer getIdCentroCusto() {
		return idCentroCusto;
	}
	public void setIdCentroCusto(Integer idCentroCusto) {
		this.idCentroCusto = idCentroCusto;
	}

	public Double getPercentual() {
		return percentual;
	}
	public void setPercentual(Double percentual) {
		this.percentual = percentual;
	}
	@Lookup(columnAlias="cc",column="id_centro_custo",alias="_idCentroCusto")
	public Integer get_idCentroCusto() {
		return _idCentroCusto;
	}
	public void set_idCentroCusto(Integer _idCentroCusto) {
		this._idCentroCusto = _idCentroCusto;
	}
	@Lookup(columnAlias="cc",column="descricao",alias="_descricao")
	public String get_descricao() {
		return _descricao;
	}
	public void set_descricao(String _descricao) {
		this._descricao = _descricao;
	}
	@Lookup(columnAlias="cc",column="status",alias="_status")
	public String get_status() {
		return _status;
	}
	public void set_status(String _status) {
		this._status = _status;
	}
	@Lookup(columnAlias="cc",column="codigo",alias="_codigo")
	public String get_codigo() {
		return _codigo;
	}
	public void set_codigo(String _codigo) {
		this._codigo = _codigo;
	}
	@Lookup(columnAlias="cc",column="indice",alias="_indice")
	public String get_indice() {
		return _indice;
	}
	public void set_indice(String _indice) {
		this._indice = _indice;
	}
	@Lookup(columnAlias="cc",column="id_cliente",alias="_idCliente")
	public Integer get_idCliente() {
		return _idCliente;
	}
	public void set_idCliente(Integer _idCliente) {
		this._idCliente = _idCliente;
	}
	// The subquery is split across columnAlias and column so that, once alias and column are
	// joined with a dot, it reads concat(cc.indice, '%'). It counts the ATIVO cost centers of the
	// same client whose indice starts with this one's, then subtracts one for the row itself.
	// Example: indice 1.2 with active rows 1.2, 1.2.1 and 1.2.2 gives a count of 3 and a result of
	// 2.
	@Lookup(columnAlias="(select count(id_centro_custo)-1 from tb_centro_custo where indice like concat(cc"
			,column="indice, '%') and status = 'ATIVO' and cc.id_cliente = id_cliente)",alias="_nrSubCentrosCusto")
	public Integer get_nrSubCentrosCusto() {
		return _nrSubCentrosCusto;
	}
	public void set_nrSubCentrosCusto(Integer _nrSubCentrosCusto) {
		this._nrSubCentrosCusto = _nrSubCentrosCusto;
	}
	
	
	
}
