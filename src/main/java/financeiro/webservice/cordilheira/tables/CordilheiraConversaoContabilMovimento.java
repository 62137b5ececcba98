/*
 * Maps one debit and credit account pair of an accounting conversion, stored in
 * tb_cordilheira_conversao_contabil_movimento and tied to its parent by
 * idCordilheiraConversaoContabil. The default query inner joins the parent
 * tb_cordilheira_conversao_contabil, so only rows with an existing parent are returned; its where
 * clause repeats the join condition. ordem carries an ordering value for the pair.
 */
package financeiro.webservice.cordilheira.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cordilheira_conversao_contabil_movimento", generator = "gen_tb_cordilheira_conversao_contabil_movimento", excludeFields = "id_org")
@QueryDefault(alias = "ccm", from = " tb_cordilheira_conversao_contabil_movimento ccm" +
		" inner join tb_cordilheira_conversao_contabil cc on cc.id_cordilheira_conversao_contabil = ccm.id_cordilheira_conversao_contabil ", 
		where = " cc.id_cordilheira_conversao_contabil = ccm.id_cordilheira_conversao_contabil ")

public class CordilheiraConversaoContabilMovimento extends Base
{
    private Integer idCordilheiraConversaoContabilMovimento;
    private Integer idCordilheiraConversaoContabil;
    public static String CONTACONTABIL = "<CONTACONTABIL>";
    public static String CAIXABANCO = "<CAIXABANCO>";
    /**
     * Debit and credit accounts are plain strings, not ids, so either can hold any text, such as
     * one of the tag constants above.
     */
    private String contaDebito;
    private String contaCredito;
    private Integer ordem;
    
    @Field(value = "id_cordilheira_conversao_contabil_movimento", isPrimaryKey = true)
    public Integer getIdCordilheiraConversaoContabilMovimento()
    {
        return this.idCordilheiraConversaoContabilMovimento;
    }
    public void setIdCordilheiraConversaoContabilMovimento(Integer idCordilheiraConversaoContabilMovimento)
    {
        this.idCordilheiraConversaoContabilMovimento = idCordilheiraConversaoContabilMovimento;
    }
    
    @Field(value = "id_cordilheira_conversao_contabil")
    public Integer getIdCordilheiraConversaoContabil()
    {
        return this.idCordilheiraConversaoContabil;
    }
    public void setIdCordilheiraConversaoContabil(Integer idCordilheiraConversaoContabil)
    {
        this.idCordilheiraConversaoContabil = idCordilheiraConversaoContabil;
    }
    
    @Field(value = "conta_debito")
    public String getContaDebito()
    {
        return this.contaDebito;
    }
    public void setContaDebito(String contaDebito)
    {
        this.contaDebito = contaDebito;
    }

    @Field(value = "conta_credito")
    public String getContaCredito()
    {
        return this.contaCredito;
    }
    public void setContaCredito(String contaCredito)
    {
        this.contaCredito = contaCredito;
    }
    
    @Field
	public Integer getOrdem()
	{
		return ordem;
	}
	public void setOrdem(Integer ordem)
	{
		this.ordem = ordem;
	}
}
