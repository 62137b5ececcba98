/*
 * Persistent row of tb_cordilheira_conversao_contabil, mapped through swa.persistency annotations:
 * the table with its generator, a default query with alias cc and the filter 1=1, and one Field
 * per getter. Here codigo is an Integer, unlike the String code of the accounting account table.
 * The class holds no references to its movements or account plans; it carries only its own three
 * columns.
 */
package financeiro.webservice.cordilheira.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Conversão contábil: um código e a descrição da transação geradora, com os movimentos
 * (CordilheiraConversaoContabilMovimento) e os planos de conta
 * (CordilheiraConversaoContabilPlanoConta) ligados pelo id.
 */
@Table(value = "tb_cordilheira_conversao_contabil", generator = "gen_tb_cordilheira_conversao_contabil")
@QueryDefault(alias = "cc", from = " tb_cordilheira_conversao_contabil cc ",
            								 where = " 1=1 ")
public class CordilheiraConversaoContabil extends Base
{
    private Integer idCordilheiraConversaoContabil;
    private Integer codigo;
    private String descricao;

    /**
     * Primary key column, marked by isPrimaryKey; its value comes from the generator named on the
     * Table annotation.
     */
    @Field(value = "id_cordilheira_conversao_contabil", isPrimaryKey = true)
    public Integer getIdCordilheiraConversaoContabil()
    {
        return idCordilheiraConversaoContabil;
    }

    public void setIdCordilheiraConversaoContabil(Integer idCordilheiraConversaoContabil)
    {
        this.idCordilheiraConversaoContabil = idCordilheiraConversaoContabil;
    }

    /**
     * Bound to the codigo column as an Integer, held beside the generated key rather than being
     * the key itself.
     */
    @Field(value = "codigo")
    public Integer getCodigo()
    {
        return codigo;
    }

    public void setCodigo(Integer codigo)
    {
        this.codigo = codigo;
    }

    @Field(value = "descricao")
    public String getDescricao()
    {
        return descricao;
    }

    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }
}
