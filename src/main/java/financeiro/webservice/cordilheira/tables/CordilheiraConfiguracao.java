/*
 * Stores, per organisation, how accounting data is grouped, in tb_cordilheira_configuracao, and
 * exposes it through IConfiguracaoContabil. agruparPor and agruparDespesasPor are read and written
 * as columns.
 */
package financeiro.webservice.cordilheira.tables;

import financeiro.persistencia.tables.contabil.IConfiguracaoContabil;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_cordilheira_configuracao", generator = "gen_tb_cordilheira_configuracao", excludeFields = "id_org")
@QueryDefault(alias = "conf", from = " tb_cordilheira_configuracao conf ",
            								 where = " 1=1 ")

public class CordilheiraConfiguracao extends Base implements IConfiguracaoContabil
{
    private Integer idOrganizacao;
    private String agruparPor;
    private String agruparDespesasPor;

    /**
     * As the primary key, idOrganizacao allows one configuration row per organisation.
     */
    @Field(value = "id_organizacao", isPrimaryKey = true)
    public Integer getIdOrganizacao()
    {
        return this.idOrganizacao;
    }

    public void setIdOrganizacao(Integer idOrganizacao)
    {
        this.idOrganizacao = idOrganizacao;
    }

    @Override
    @Field(value = "agrupar_por")
    public String getAgruparPor()
    {
        return this.agruparPor;
    }

    public void setAgruparPor(String agruparPor)
    {
        this.agruparPor = agruparPor;
    }

	/**
	 * Always returns null and has no column behind it, so callers using this configuration get no
	 * client code.
	 */
	@Override
	public String getCodigoCliente() {
		return null;
	}

	/**
	 * Kept in its own column, so expenses can be grouped apart from agruparPor.
	 */
	@Override
	@Field(value = "agrupar_despesas_por")
	public String getAgruparDespesasPor() {
		return agruparDespesasPor;
	}

	public void setAgruparDespesasPor(String agruparDespesasPor) {
		this.agruparDespesasPor = agruparDespesasPor;
	}
    
}
