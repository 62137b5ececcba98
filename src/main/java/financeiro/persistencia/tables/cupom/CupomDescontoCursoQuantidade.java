/*
 * Maps a row of tb_cupom_desconto_curso_quantidade, which pairs one coupon with one course and
 * stores a maximum and a used quantity for that pair. The default query joins the coupon (cd) and
 * the course (c). It reaches the academic period (pl) through the coupon's id_periodo_letivo. From
 * these joins the underscore fields pick up the course name, coupon code and period description.
 * The where clause 1 = 1 adds no filter, but the inner joins drop any row whose coupon, course or
 * period has no match.
 */
package financeiro.persistencia.tables.cupom;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cupom_desconto_curso_quantidade", generator = "gen_tb_cupom_desconto_curso_quantidade", excludeFields = "")
@QueryDefault(alias = "cdcq",
	from    =   " tb_cupom_desconto_curso_quantidade cdcq "
			  + "     inner join tb_cupom_desconto cd on cd.id_cupom_desconto = cdcq.id_cupom_desconto "
			  + "     inner join tb_curso c on c.id_curso = cdcq.id_curso"		
			  + "     inner join tb_periodo_letivo pl on cd.id_periodo_letivo = pl.id_periodo_letivo ",
	where   =   " 1 = 1 ")
public class CupomDescontoCursoQuantidade extends Base{

	private Integer idCupomDescontoCursoQuantidade;
	private Integer idCupomDesconto;
	private Integer idCurso;
	/**
	 * Per-course cap and counter; no code here compares them, so keeping the used count within the
	 * maximum falls to the callers.
	 */
	private Integer quantidadeMaxima;
	private Integer quantidadeUtilizada;
	
	private String _curso;
	private String _codigoCupomDesconto;
	private String _periodoLetivo;
	
	public CupomDescontoCursoQuantidade() {
		
	}

	@Field(value = "id_cupom_desconto_curso_quantidade", isPrimaryKey = true)
	public Integer getIdCupomDescontoCursoQuantidade() {
		return idCupomDescontoCursoQuantidade;
	}

	public void setIdCupomDescontoCursoQuantidade(Integer idCupomDescontoCursoQuantidade) {
		this.idCupomDescontoCursoQuantidade = idCupomDescontoCursoQuantidade;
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

	@Field("id_curso")
	public Integer getIdCurso() {
		return idCurso;
	}

	public void setIdCurso(Integer idCurso) {
		this.idCurso = idCurso;
	}
	
	@Lookup(columnAlias = "c", column = "nome", alias = "_curso")
	public String get_curso() {
		return _curso;
	}
	
	public void set_curso(String _curso) {
		this._curso = _curso;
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
	
	@Lookup(columnAlias = "cd", column = "codigo_cupom", alias = "_codigoCupomDesconto")
	public String get_codigoCupomDesconto() {
		return _codigoCupomDesconto;
	}
	
	public void set_codigoCupomDesconto(String _codigoCupomDesconto) {
		this._codigoCupomDesconto = _codigoCupomDesconto;
	}
	
	/**
	 * Taken from the coupon's period rather than from a column of this table, because the period
	 * join goes through cd.id_periodo_letivo.
	 */
	@Lookup(columnAlias = "pl", column = "descricao", alias = "_periodoLetivo")
	public String get_periodoLetivo() {
		return _periodoLetivo;
	}
	
	public void set_periodoLetivo(String _periodoLetivo) {
		this._periodoLetivo = _periodoLetivo;
	}
	

}
