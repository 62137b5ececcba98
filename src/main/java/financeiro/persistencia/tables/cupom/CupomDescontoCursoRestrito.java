/*
 * Maps a row of tb_cupom_desconto_curso_restrito, a plain link from one coupon to one course with
 * no quantity columns. The default query inner-joins the coupon and the course and adds no other
 * filter. Link rows whose coupon or course is missing are therefore not returned. The only lookup
 * is the course name, from alias c.
 */
package financeiro.persistencia.tables.cupom;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cupom_desconto_curso_restrito", generator = "gen_tb_cupom_desconto_curso_restrito", excludeFields = "")
@QueryDefault(alias = "cdcr",
	from    =   " tb_cupom_desconto_curso_restrito cdcr "
			  + "     inner join tb_cupom_desconto cd on cd.id_cupom_desconto = cdcr.id_cupom_desconto "
			  + "     inner join tb_curso c on c.id_curso = cdcr.id_curso",
	where   =   " 1 = 1 "	
)
public class CupomDescontoCursoRestrito extends Base{
	
	private Integer idCupomDescontoCursoRestrito;
	private Integer idCupomDesconto;
	private Integer idCurso;
	private String _curso;

	public CupomDescontoCursoRestrito() {
		
	}

	@Field(value = "id_cupom_desconto_curso_restrito", isPrimaryKey = true)
	public Integer getIdCupomDescontoCursoRestrito() {
		return idCupomDescontoCursoRestrito;
	}

	public void setIdCupomDescontoCursoRestrito(Integer idCupomDescontoCursoRestrito) {
		this.idCupomDescontoCursoRestrito = idCupomDescontoCursoRestrito;
	}

	/**
	 * Foreign key to tb_cupom_desconto; each row ties this coupon to the single course in idCurso.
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
	
	/**
	 * Filled from tb_curso.nome through join alias c; it has no column in this table.
	 */
	@Lookup(columnAlias = "c", column = "nome", alias = "_curso")
	public String get_curso() {
		return _curso;
	}
	
	public void set_curso(String _curso) {
		this._curso = _curso;
	}
	
	

}
