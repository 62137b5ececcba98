package financeiro.gui.components.combo.nfse;

import base.gui.components.combo.ComboBoxOrg;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

/**
* Combo utilizado para somente selecionar valores de organizações relacionadas ao módulo de NFs-e
*   Somente exibe as que possuem cadastrado uma configuração de NFs-e, a partir da seguinte instrução SQL : <code>tb_org.id_org in (select x.id_organizacao from tb_nota_fiscal_configuracao x)</code>.
*   Para exibir todas as organizações, deve utilizar-se o objeto {@link ComboBoxOrg}
*/
public class ComboBoxOrgNfse extends ComboBoxOrg 
{
	public ComboBoxOrgNfse()
	{ }

	/***
	 * Flag 'isTriggerRefresh' indica se os dados devem ser buscados ao instanciar o combo
	 */
	public ComboBoxOrgNfse(boolean isTriggerRefresh)
	{
		super(isTriggerRefresh);
	}

	/**
	 * Besides building the example object, this overwrites the inherited where on every call. When
	 * somenteOrgsGrupoUsuario is set, the group restriction is appended after the configuration
	 * filter.
	 */
	@Override
	public Org populaObjeto()
	{		
		where = " tb_org.id_org in (select x.id_organizacao from tb_nota_fiscal_configuracao x) ";
		
		Org org = new Org();
		// Limits organizations to the client of the session's organization.
		org.setIdCliente(Session.getOrganizacao().getIdCliente());
		
		if(somenteOrgsGrupoUsuario)
			where = where + " and tb_org.id_org in (select id_org from tb_grupo_usuario_lista_org where id_grupo_usuario = " + Session.getUsuario().getIdGrupoUsuario() + ") ";
		
		return org;
	}
}
