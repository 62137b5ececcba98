/*
 * Links a plan account from tb_plano_conta and an organisation to an accounting conversion for one
 * type of movement, stored in tb_cordilheira_conversao_contabil_plano_conta. The default query
 * inner joins the conversion, the plan account and tb_org, so a row appears only when all three
 * exist, and it reads the plan account and organisation descriptions into _planoConta and _org.
 * tipoMovimento takes its values from the string constants declared here, each equal to its own
 * name.
 */
package financeiro.webservice.cordilheira.tables;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The organisation is joined on id_organizacao against tb_org.id_org, while the id_org column
 * itself is listed in excludeFields.
 */
@Table(value = "tb_cordilheira_conversao_contabil_plano_conta", generator = "gen_tb_cordilheira_conversao_contabil_plano_conta", excludeFields = "id_org")
@QueryDefault(alias = "ccpl", from = " tb_cordilheira_conversao_contabil_plano_conta ccpl " +
								" inner join tb_cordilheira_conversao_contabil cc on cc.id_cordilheira_conversao_contabil = ccpl.id_cordilheira_conversao_contabil " +
								" inner join tb_plano_conta pl on pl.id_plano_conta = ccpl.id_plano_conta " +
								" inner join tb_org o on o.id_org = ccpl.id_organizacao ",
			    where = " 1=1 ")

public class CordilheiraConversaoContabilPlanoConta extends Base
{
    private Integer idConversaoContabilPlanoConta;
    private Integer idCordilheiraConversaoContabil;
    private Integer idPlanoConta;
    private Integer idOrganizacao;
    
    /**
     * Receipt-side movement types; each constant's value is its own name, so a value stored in
     * tipo_movimento reads back as the same text.
     */
    public static String RECEITA_PREVISTA_MES = "RECEITA_PREVISTA_MES";
    public static String RECEBIMENTOS_MES = "RECEBIMENTOS_MES";
    public static String RECEBIMENTOS_ATRASO = "RECEBIMENTOS_ATRASO";
    public static String RECEBIMENTOS_ANTECIPADO = "RECEBIMENTOS_ANTECIPADO";
    public static String ABATIMENTO_CONVENIO = "ABATIMENTO_CONVENIO";
    public static String CANCELAMENTO = "CANCELAMENTO";
    public static String BAIXA_ACORDO = "BAIXA_ACORDO";
    /**
     * Expense-side counterparts, prefixed DESPESA or DESPESAS, mirroring the seven receipt types
     * above one for one, with DESPESA_PREVISTA_MES matching RECEITA_PREVISTA_MES.
     */
    public static String DESPESA_PREVISTA_MES = "DESPESA_PREVISTA_MES";
    public static String DESPESAS_MES = "DESPESAS_MES";
    public static String DESPESAS_ATRASO = "DESPESAS_ATRASO";
    public static String DESPESAS_ANTECIPADO = "DESPESAS_ANTECIPADO";
    public static String DESPESAS_ABATIMENTO_CONVENIO = "DESPESAS_ABATIMENTO_CONVENIO";
    public static String DESPESAS_CANCELAMENTO = "DESPESAS_CANCELAMENTO";
    public static String DESPESAS_BAIXA_ACORDO = "DESPESAS_BAIXA_ACORDO";
    
    private String tipoMovimento;
    /**
     * Held as an Integer flag rather than a boolean, so it can also be null.
     */
    private Integer antecipado;
    /**
     * Both lookups are descriptions read through the default query's joins, not columns of this
     * table.
     */
    private String _org;
    private String _planoConta;

    @Field(value = "id_conversao_contabil_plano_conta", isPrimaryKey = true)
    public Integer getIdConversaoContabilPlanoConta()
    {
        return idConversaoContabilPlanoConta;
    }

    public void setIdConversaoContabilPlanoConta(Integer idConversaoContabilPlanoConta)
    {
        this.idConversaoContabilPlanoConta = idConversaoContabilPlanoConta;
    }

    @Field(value = "id_cordilheira_conversao_contabil")
    public Integer getIdCordilheiraConversaoContabil()
    {
        return idCordilheiraConversaoContabil;
    }

    public void setIdCordilheiraConversaoContabil(Integer idCordilheiraConversaoContabil)
    {
        this.idCordilheiraConversaoContabil = idCordilheiraConversaoContabil;
    }

    @Field(value = "id_plano_conta")
    public Integer getIdPlanoConta()
    {
        return idPlanoConta;
    }

    public void setIdPlanoConta(Integer idPlanoConta)
    {
        this.idPlanoConta = idPlanoConta;
    }

    @Field(value = "id_organizacao")
    public Integer getIdOrganizacao()
    {
        return idOrganizacao;
    }

    public void setIdOrganizacao(Integer idOrganizacao)
    {
        this.idOrganizacao = idOrganizacao;
    }

    @Field(value = "tipo_movimento")
    public String getTipoMovimento()
    {
        return tipoMovimento;
    }

    public void setTipoMovimento(String tipoMovimento)
    {
        this.tipoMovimento = tipoMovimento;
    }

    @Field(value = "antecipado")
    public Integer getAntecipado()
    {
        return antecipado;
    }

    public void setAntecipado(Integer antecipado)
    {
        this.antecipado = antecipado;
    }

	@Lookup(columnAlias = "o", column = "descricao", alias = "_org")
	public String get_org()
	{
		return _org;
	}

	public void set_org(String _org)
	{
		this._org = _org;
	}

	@Lookup(columnAlias = "pl", column = "descricao", alias = "_planoConta")
	public String get_planoConta()
	{
		return _planoConta;
	}

	public void set_planoConta(String _planoConta)
	{
		this._planoConta = _planoConta;
	}
    
    
}
