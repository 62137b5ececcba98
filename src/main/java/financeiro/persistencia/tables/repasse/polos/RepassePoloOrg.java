/*
 * Maps tb_repasse_polo_org, which holds the share percentage one organization has in a unit's
 * transfer account. Its default query fills in display names from the joined unit, account,
 * profile and organization. It implements IUnidadeFisicaRepasseStrategy through the account link,
 * the percentage and get_labelDono, which names the organization as the owner.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value="tb_repasse_polo_org", generator="gen_tb_repasse_polo_org", excludeFields="")
@QueryDefault(
	alias="rpo", 
	from="tb_repasse_polo_org rpo "+
		 " join tb_repasse_polo_conta rpc "+
		 "\ton (rpc.id_repasse_polo_conta = rpo.id_repasse_polo_conta) "+
		 " join tb_unidade_fisica uf "+
		 "\t\ton (uf.id_unidade_fisica = rpc.id_unidade_fisica) "+
		 "\tjoin tb_repasse_conta rc "+
		 "\t\ton (rc.id_repasse_conta = rpc.id_repasse_conta) "+
		 "\tjoin tb_perfil p "+
		 "\t\t\t\ton (p.id_perfil = rc.id_perfil) "+ 
		 " join tb_org o "+
		 "\t\t\t\t\ton (o.id_org = rpo.id_organizacao) ",
	where=" 1=1"
)
public class RepassePoloOrg extends Base implements IUnidadeFisicaRepasseStrategy
{
	private Integer idRepassePoloOrg;
	private Integer idRepassePoloConta;
	private Double percentual;
	/**
	 * idOrganizacao matches tb_org.id_org, per the o join.
	 */
	private Integer idOrganizacao;
	private String _unidadeFisica;
	private String _organizacao;
	private String _conta;
	private String _contaTitular;
	
	public RepassePoloOrg()
	{
		super();
	}
	
	@Field(value="id_repasse_polo_org", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdRepassePoloOrg()
	{
		return idRepassePoloOrg;
	}
	public void setIdRepassePoloOrg(Integer idRepassePoloOrg)
	{
		this.idRepassePoloOrg = idRepassePoloOrg;
	}

	/**
	 * This column is not updatable, and neither is id_organizacao, so a saved row stays on the
	 * same account and organization. Of the mapped columns besides the key, only percentual can
	 * change.
	 */
	@Override
	@Field(value="id_repasse_polo_conta", updatable=false)
	public Integer getIdRepassePoloConta()
	{
		return idRepassePoloConta;
	}
	@Override
	public void setIdRepassePoloConta(Integer idRepassePoloConta)
	{
		this.idRepassePoloConta = idRepassePoloConta;
	}

	@Override
	@Field("percentual")
	public Double getPercentual()
	{
		return percentual;
	}
	@Override
	public void setPercentual(Double percentual)
	{
		this.percentual = percentual;
	}
	
	@Field(value="id_organizacao", updatable=false)
	public Integer getIdOrganizacao()
	{
		return idOrganizacao;
	}
	public void setIdOrganizacao(Integer idOrganizacao)
	{
		this.idOrganizacao = idOrganizacao;
	}

	@Lookup(columnAlias="uf", column="nome", alias="_unidadeFisica")
	public String get_unidadeFisica()
	{
		return _unidadeFisica;
	}
	public void set_unidadeFisica(String _unidadeFisica)
	{
		this._unidadeFisica = _unidadeFisica;
	}

	@Lookup(columnAlias="o", column="descricao", alias="_organizacao")
	public String get_organizacao()
	{
		return _organizacao;
	}
	public void set_organizacao(String _organizacao)
	{
		this._organizacao = _organizacao;
	}

	@Lookup(columnAlias="rc", column="descricao", alias="_conta")
	public String get_conta()
	{
		return _conta;
	}
	public void set_conta(String _conta)
	{
		this._conta = _conta;
	}

	@Lookup(columnAlias="p", column="nome", alias="_contaTitular")
	public String get_contaTitular()
	{
		return _contaTitular;
	}
	public void set_contaTitular(String _contaTitular)
	{
		this._contaTitular = _contaTitular;
	}

	/**
	 * Returns the organization description, which stays null unless the row was loaded through the
	 * default query's o join or set with set_organizacao.
	 */
	@Override
	public String get_labelDono()
	{
		return get_organizacao();
	}
	
	
}
