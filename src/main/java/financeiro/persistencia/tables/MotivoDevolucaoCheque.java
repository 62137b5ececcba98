/*
 * Persistence bean for a cheque return reason in tb_motivo_devolucao_cheque, holding a code, a
 * description, a status and the reestabelecer_divida column. The default query reads from this one
 * table with an always-true where clause.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_motivo_devolucao_cheque", generator = "gen_tb_motivo_devolucao_cheque", excludeFields = "id_org")
@QueryDefault(alias = "mdc", from = " tb_motivo_devolucao_cheque mdc ", where = " 1=1 ")

public class MotivoDevolucaoCheque extends Base {
	private Integer idMotivoDevolucaoCheque;
	private String descricao;
	private String codigo;
	private String status;
	private Integer reestabelecerDivida;
	
	@Field(value="id_motivo_devolucao_cheque", isPrimaryKey=true)
	public Integer getIdMotivoDevolucaoCheque() {
		return this.idMotivoDevolucaoCheque;
	}
	public void setIdMotivoDevolucaoCheque(Integer idMotivoDevolucaoCheque) {
		this.idMotivoDevolucaoCheque = idMotivoDevolucaoCheque;
	}
	
	@Field
	public String getDescricao() {
		return this.descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field 
	public String getCodigo() {
		return this.codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	/**
	 * Status is marked with MatchMode.EXACT, while the other text fields use the annotation's
	 * default matching.
	 */
	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return this.status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	/**
	 * Stored as an Integer rather than a boolean, and the bean places no limit on its values.
	 */
	@Field(value="reestabelecer_divida")
	public Integer getReestabelecerDivida() {
		return this.reestabelecerDivida;
	}
	public void setReestabelecerDivida(Integer reestabelecerDivida) {
		this.reestabelecerDivida = reestabelecerDivida;
	}
}
