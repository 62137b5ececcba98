/*
 * Persistent row of tb_cordilheira_conta_contabil, mapped by the swa.persistency annotations.
 * Table names the table and its id generator, and QueryDefault gives the default select with alias
 * cc and the always-true filter 1=1, so no rows are excluded by default. Each Field annotation on
 * a getter binds one column, and id_cordilheira_conta_contabil is marked as the primary key.
 */
package financeiro.webservice.cordilheira.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Conta contábil da integração: o código (ligado como texto às contas de débito e crédito dos
 * movimentos) e a descrição.
 */
@Table(value = "tb_cordilheira_conta_contabil", generator = "gen_tb_cordilheira_conta_contabil")
@QueryDefault(alias = "cc", from = " tb_cordilheira_conta_contabil cc ",
            								 where = " 1=1 ")
public class CordilheiraContaContabil extends Base
{
    private Integer idCordilheiraContaContabil;
    private String codigo;
    private String descricao;

    /**
     * The annotations sit on the getters, so the column mapping follows the accessors rather than
     * the private fields.
     */
    @Field(value = "id_cordilheira_conta_contabil", isPrimaryKey = true)
    public Integer getIdCordilheiraContaContabil()
    {
        return idCordilheiraContaContabil;
    }

    public void setIdCordilheiraContaContabil(Integer idCordilheiraContaContabil)
    {
        this.idCordilheiraContaContabil = idCordilheiraContaContabil;
    }

    /**
     * Text column, read and written as a String with no format check.
     */
    @Field(value = "codigo")
    public String getCodigo()
    {
        return codigo;
    }

    public void setCodigo(String codigo)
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
