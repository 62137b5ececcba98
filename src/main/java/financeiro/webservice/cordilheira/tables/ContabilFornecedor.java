/*
 * Maps the link between a supplier profile and its accounting codes onto tb_contabil_fornecedor,
 * with the supplier's name read from tb_perfil through the default query's inner join. Each
 * getter's annotation pairs it with a column, and the setters fill the fields back.
 */
package financeiro.webservice.cordilheira.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The inner join on tb_perfil means the default query returns only rows whose id_perfil_fornecedor
 * matches an existing profile; the where clause 1=1 adds no filter.
 */
@Table(value = "tb_contabil_fornecedor", generator = "gen_tb_contabil_fornecedor", excludeFields = "id_org")
@QueryDefault(alias = "cf", from = " tb_contabil_fornecedor cf " + "	inner join tb_perfil p on p.id_perfil = cf.id_perfil_fornecedor ", 
								where = " 1=1 ")
public class ContabilFornecedor extends Base
{

    private Integer idContabilFornecedor;
    private Integer idPerfilFornecedor;
    /**
     * Kept apart from codigoFornecedor; each code has its own column.
     */
    private String codigoContabil;
    /**
     * Filled from the joined profile's nome column, not from tb_contabil_fornecedor itself.
     */
    private String _fornecedor;
    private String codigoFornecedor;
    
    @Field(value = "id_contabil_fornecedor", isPrimaryKey = true)
    public Integer getIdContabilFornecedor()
    {
        return idContabilFornecedor;
    }

    
    public void setIdContabilFornecedor(Integer idContabilFornecedor)
    {
        this.idContabilFornecedor = idContabilFornecedor;
    }

    @Field(value = "id_perfil_fornecedor")
    public Integer getIdPerfilFornecedor()
	{
		return idPerfilFornecedor;
	}


    public void setIdPerfilFornecedor(Integer idPerfilFornecedor)
	{
		this.idPerfilFornecedor = idPerfilFornecedor;
	}

	@Field(value = "codigo_contabil")
	public String getCodigoContabil()
	{
		return codigoContabil;
	}

	public void setCodigoContabil(String codigoContabil)
	{
		this.codigoContabil = codigoContabil;
	}


	@Lookup(columnAlias = "p", column = "nome", alias = "_fornecedor")
	public String get_fornecedor()
	{
		return _fornecedor;
	}


	public void set_fornecedor(String fornecedor)
	{
		this._fornecedor = fornecedor;
	}


	@Field(value = "codigo_fornecedor")
	public String getCodigoFornecedor()
	{
		return codigoFornecedor;
	}


	public void setCodigoFornecedor(String codigoFornecedor)
	{
		this.codigoFornecedor = codigoFornecedor;
	}
}
