/*
 * Maps a row of tb_cupom_desconto_unidade_fisica_restrita, a plain link from one coupon to one
 * physical unit without quantity columns. The default query inner-joins the coupon and the unit
 * and applies no filter beyond 1 = 1. Link rows whose coupon or unit is missing are therefore not
 * returned. The single lookup reads the unit name from alias uf.
 */
package financeiro.persistencia.tables.cupom;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cupom_desconto_unidade_fisica_restrita", generator = "gen_tb_cupom_desconto_unidade_fisica_restrita", excludeFields = "")
@QueryDefault(alias = "cdufr",
	from    =   " tb_cupom_desconto_unidade_fisica_restrita cdufr "
			  + "     inner join tb_cupom_desconto cd on cd.id_cupom_desconto = cdufr.id_cupom_desconto "
			  + "     inner join tb_unidade_fisica uf on uf.id_unidade_fisica = cdufr.id_unidade_fisica ",
	where   =   " 1 = 1 "			
)
public class CupomDescontoUnidadeFisicaRestrita extends Base{
	
	private Integer idCupomDescontoUnidadeFisicaRestrita;
	private Integer idCupomDesconto;
	private Integer idUnidadeFisica;
	private String _unidadeFisica;

	public CupomDescontoUnidadeFisicaRestrita () {
		
	}
	
	@Field(value = "id_cupom_desconto_unidade_fisica_restrita", isPrimaryKey = true)
	public Integer getIdCupomDescontoUnidadeFisicaRestrita() {
		return idCupomDescontoUnidadeFisicaRestrita;
	}
	
	public void setIdCupomDescontoUnidadeFisicaRestrita(Integer idCupomDescontoUnidadeFisicaRestrita) {
		this.idCupomDescontoUnidadeFisicaRestrita = idCupomDescontoUnidadeFisicaRestrita;
	}
	
	/**
	 * Foreign key to tb_cupom_desconto; each row ties this coupon to the single unit in
	 * idUnidadeFisica.
	 */
	@Field("id_cupom_desconto")
	public Integer getIdCupomDesconto() {
		return idCupomDesconto;
	}
	
	public void setIdCupomDesconto(Integer idCupomDesconto) {
		this.idCupomDesconto = idCupomDesconto;
	}

	@Field("id_unidade_fisica")
	public Integer getIdUnidadeFisica() {
		return idUnidadeFisica;
	}

	public void setIdUnidadeFisica(Integer idUnidadeFisica) {
		this.idUnidadeFisica = idUnidadeFisica;
	}
	
	/**
	 * Filled from tb_unidade_fisica.nome through join alias uf; it has no column of its own in
	 * this table.
	 */
	@Lookup(columnAlias = "uf", column = "nome", alias = "_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}
	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}
}
