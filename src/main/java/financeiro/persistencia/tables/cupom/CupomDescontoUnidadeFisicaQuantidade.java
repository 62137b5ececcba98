/*
 * Maps a row of tb_cupom_desconto_unidade_fisica_quantidade, which pairs one coupon with one
 * physical unit and stores a maximum and a used quantity for that pair. The default query joins
 * the coupon (cd) and the physical unit (uf). It reaches the academic period (pl) through the
 * coupon's id_periodo_letivo. The underscore fields are lookups of the unit name, coupon code and
 * period description. The where clause 1 = 1 adds no filter, but the inner joins drop any row
 * whose coupon, unit or period has no match.
 */
package financeiro.persistencia.tables.cupom;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cupom_desconto_unidade_fisica_quantidade", generator = "gen_tb_cupom_desconto_unidade_fisica_quantidade", excludeFields = "")
@QueryDefault(alias = "cdufq",
	from    =   " tb_cupom_desconto_unidade_fisica_quantidade cdufq "
			  + "     inner join tb_cupom_desconto cd on cd.id_cupom_desconto = cdufq.id_cupom_desconto "
			  + "     inner join tb_unidade_fisica uf on uf.id_unidade_fisica = cdufq.id_unidade_fisica "
			  + "     inner join tb_periodo_letivo pl on cd.id_periodo_letivo = pl.id_periodo_letivo ",
	where   =   " 1 = 1 "		
)
public class CupomDescontoUnidadeFisicaQuantidade extends Base{
	
	private Integer idCupomDescontoUnidadeFisicaQuantidade;
	private Integer idCupomDesconto;
	private Integer idUnidadeFisica;
	/**
	 * Per-unit cap and counter; nothing in this class compares them, so keeping the used count
	 * within the maximum is up to the callers.
	 */
	private Integer quantidadeMaxima;
	private Integer quantidadeUtilizada;
	
	private String _unidadeFisica;
	private String _periodoLetivo;
	private String _codigoCupomDesconto;

	public CupomDescontoUnidadeFisicaQuantidade() {
		
	}
	
	@Field(value = "id_cupom_desconto_unidade_fisica_quantidade", isPrimaryKey = true)
	public Integer getIdCupomDescontoUnidadeFisicaQuantidade() {
		return idCupomDescontoUnidadeFisicaQuantidade;
	}
	
	public void setIdCupomDescontoUnidadeFisicaQuantidade(Integer idCupomDescontoUnidadeFisicaQuantidade) {
		this.idCupomDescontoUnidadeFisicaQuantidade = idCupomDescontoUnidadeFisicaQuantidade;
	}
	
	/**
	 * Foreign key to tb_cupom_desconto; the join on it supplies _codigoCupomDesconto and, through
	 * the coupon, _periodoLetivo.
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
	 * Filled from tb_unidade_fisica.nome through join alias uf; it has no column in this table.
	 */
	@Lookup(columnAlias = "uf", column = "nome", alias = "_unidadeFisica")
	public String get_unidadeFisica() {
		return _unidadeFisica;
	}
	
	public void set_unidadeFisica(String _unidadeFisica) {
		this._unidadeFisica = _unidadeFisica;
	}
	
	@Field("quantidade_maxima")
	public Integer getQuantidadeMaxima() {
		return quantidadeMaxima;
	}
	
	public void setQuantidadeMaxima(Integer quantidadeMaxima) {
		this.quantidadeMaxima = quantidadeMaxima;
	}
	
	@Field("quantidade_utilizada")
	public Integer getQuantidadeUtilizada() {
		return quantidadeUtilizada;
	}
	
	public void setQuantidadeUtilizada(Integer quantidadeUtilizada) {
		this.quantidadeUtilizada = quantidadeUtilizada;
	}
	
	/**
	 * Taken from the coupon's period rather than from this table, because the period join goes
	 * through cd.id_periodo_letivo.
	 */
	@Lookup(columnAlias = "pl", column = "descricao", alias = "_periodoLetivo")
	public String get_periodoLetivo() {
		return _periodoLetivo;
	}
	
	public void set_periodoLetivo(String _periodoLetivo) {
		this._periodoLetivo = _periodoLetivo;
	}
	
	@Lookup(columnAlias = "cd", column = "codigo_cupom", alias = "_codigoCupomDesconto")
	public String get_codigoCupomDesconto() {
		return _codigoCupomDesconto;
	}
	
	public void set_codigoCupomDesconto(String _codigoCupomDesconto) {
		this._codigoCupomDesconto = _codigoCupomDesconto;
	}
	
	
}
