/*
 * Sums transaction items per chart-of-accounts entry: the default query joins items to their
 * account and groups by it, so each row carries that account's description and the total of its
 * item values.
 */
package financeiro.printers.beans;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_transacao_item", excludeFields = "")
@QueryDefault(alias = "ti", 
	from = " tb_transacao_item ti   "
		 + "INNER JOIN tb_plano_conta pc "
		 + "on pc.id_plano_conta = ti.id_plano_conta ", 
	where = " 1=1 ", 
	groupBy = " pc.id_plano_conta ")
public class TransacaoPlanoConta extends Base {
    private Integer     idTransacao;
	private String 		descricaoPlanoConta;
	private Double      valor;
	
	public TransacaoPlanoConta(){}

    @Lookup(columnAlias="pc", column="descricao", alias="descricaoPlanoConta")
    public String getDescricaoPlanoConta() {
		return descricaoPlanoConta;
	}
	
	public void setDescricaoPlanoConta(String descricaoPlanoConta) {
		this.descricaoPlanoConta = descricaoPlanoConta;
	}
	
    /**
     * SUM(ti and valor) are split across columnAlias and column, forming SUM(ti.valor) for each
     * account group when joined with a dot.
     */
    @Lookup(columnAlias="SUM(ti", column="valor)", alias="valor")
	public Double getValor() {
		return valor;
	}
	
	public void setValor(Double valor) {
		this.valor = valor;
	}
	
	@Field("id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}
	
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}        
}
