/*
 * Reads tb_plano_conta restricted to operacao 'SOMA' through a PlanoConta subtype. The left joins
 * to tb_grupo_contabil and tb_grupo_contas keep accounts that have no group. The class holds its
 * own mapped id, descricao, codigo, id_cliente and indice, and the Table annotation excludes
 * id_org.
 */
package financeiro.persistencia.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

@Table(value="tb_plano_conta", generator="gen_tb_plano_conta", excludeFields="id_org")
@QueryDefault(alias = "pc", from="tb_plano_conta pc	LEFT JOIN tb_grupo_contabil gcon on (gcon.id_grupo_contabil = pc.id_grupo_contabil)  LEFT JOIN tb_grupo_contas gc on (gc.id_grupo_contas = pc.id_grupo_contas) ",
								where=" pc.operacao = 'SOMA' ")
public class PlanoContaReceita extends PlanoConta {

	
	private static final long serialVersionUID = 2195555240917300578L;
	private Integer idPlanoConta;
	private String descricao;
	private String codigo;
	private Integer idCliente;
	private String indice;
	
	@Field(value="id_plano_conta", isPrimaryKey=true)
	public Integer getIdPlanoConta() {
		return idPlanoConta;
	}
	
	/**
	 * The setter stores the id locally and also passes it to the PlanoConta setter, keeping both
	 * copies equal. Setting only the local field would leave the superclass copy unchanged.
	 */
	public void setIdPlanoConta(Integer idPlanoConta) {
		this.idPlanoConta = idPlanoConta;
		super.setIdPlanoConta(idPlanoConta);
	}
	
	@Field()
	public String getDescricao() {
		return descricao;
	}
	
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	
	@Field()
	public String getCodigo() {
		return codigo;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	@Field(value="id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}
	
	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}
	
	@Field()
	public String getIndice() {
		return indice;
	}
	
	public void setIndice(String indice) {
		this.indice = indice;
	}
}
