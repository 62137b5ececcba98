/*
 * Keeps static, process-wide caches of configuration beans, and loads each one by primary key
 * through an ObjectManager from FacadeFactoryLocal, using the current Session user. The financial
 * config and the fiscal sequence are tied to an organization: each is reloaded when the session's
 * organization id differs from the cached one. The gratuities config is loaded once and kept while
 * it is non-null. The PrioriRumo config is queried on every call. Each setter replaces a cache
 * directly, and isFinanceiro2 derives a mode flag from the gratuities config.
 */
package financeiro.config;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.persistencia.tables.nsfe.NotaFiscalSequencia;
import financeiro.persistencia.tables.priori.rumo.PrioriRumoConfiguracao;

import swa.persistency.manager.ObjectManager;

public class FinanceiroPerfil {

	private static ConfiguracaoFinanceiro config;
	private static ConfiguracaoGratuidades configGratuidades;
	private static NotaFiscalSequencia configFiscalSequencia;
	private static PrioriRumoConfiguracao configPrioriRumo;

	public static NotaFiscalSequencia getConfigFiscalSequencia() {
		// Example: the sequence is cached for org 7 and the session moves to org 9, so a key bean
		// is rebuilt with 9 and looked up again.
		if (configFiscalSequencia == null
				|| configFiscalSequencia.getIdOrganizacao() == null
				|| !configFiscalSequencia.getIdOrganizacao().equals(
						Session.getOrganizacao().getIdOrg())) {

			try {

				configFiscalSequencia = new NotaFiscalSequencia();
				configFiscalSequencia.setIdOrganizacao(Session
						.getOrganizacao().getIdOrg());

				ObjectManager om = FacadeFactoryLocal
						.newInstance(ObjectManager.class);
				configFiscalSequencia = om
						.findByPrimaryKey(configFiscalSequencia,
								Session.getUsuario());
				return configFiscalSequencia;

			} catch (Exception e) {
				// If the lookup throws, nothing is cached, so the next call loads again.
				configFiscalSequencia = null;
				e.printStackTrace();
			}
		}
		return configFiscalSequencia;
	}

	public static void setConfigFiscalSequencia(NotaFiscalSequencia cf) {
		FinanceiroPerfil.configFiscalSequencia = cf;
	}

	public static ConfiguracaoFinanceiro getConfig() {

		if (config == null || config.getId_org() == null
				|| !config.getId_org().equals(Session.getOrganizacao().getIdOrg())) {

			try {
				ObjectManager om = FacadeFactoryLocal
						.newInstance(ObjectManager.class);

				ConfiguracaoFinanceiro c = new ConfiguracaoFinanceiro();
				c.setId_org(Session.getOrganizacao().getIdOrg());

				config = om.findByPrimaryKey(c,
						Session.getUsuario());
			} catch (Exception e) {
				// If loading fails, config is cleared so no other organization's value is returned.
				config = null;
				e.printStackTrace();
			}
		}
		return config;
	}

	public static void setConfigFinanceiro(Object objeto) {
		config = (ConfiguracaoFinanceiro)objeto;
	}

	public static ConfiguracaoGratuidades getConfigGratuidades() {

		// Only null triggers a load. There is no organization check, so the cached value is
		// returned whatever the session organization is.
		if (configGratuidades == null) {
			try {
				ObjectManager om = FacadeFactoryLocal
						.newInstance(ObjectManager.class);

				ConfiguracaoGratuidades c = new ConfiguracaoGratuidades();

				configGratuidades = om.findByPrimaryKey(c,
						Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return configGratuidades;
	}

	public static void setConfigGratuidades(Object objeto) {
		configGratuidades = (ConfiguracaoGratuidades)objeto;
	}

	/**
	 * There is no cache check, so a fresh lookup runs on each call. If it throws, the key-only
	 * bean built just before stays in the field and is returned.
	 */
	public static PrioriRumoConfiguracao getConfigPrioriRumo() {
		try {

			configPrioriRumo = new PrioriRumoConfiguracao();
			configPrioriRumo.setIdOrganizacao(Session
					.getOrganizacao().getIdOrg());

			ObjectManager om = FacadeFactoryLocal
					.newInstance(ObjectManager.class);
			configPrioriRumo = om
					.findByPrimaryKey(configPrioriRumo,
							Session.getUsuario());
			return configPrioriRumo;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return configPrioriRumo;
	}

	public static void setConfigPrioriRumo(PrioriRumoConfiguracao configPrioriRumo) {
		FinanceiroPerfil.configPrioriRumo = configPrioriRumo;
	}

	public static boolean isFinanceiro2() {
		// True only when the gratuities config is available and its processamentoPorPlanoConta
		// matches 1 under Validate.eq. A failed or null load gives false.
		boolean financeiro2 = getConfigGratuidades() != null && Validate.eq(getConfigGratuidades().getProcessamentoPorPlanoConta(), 1);

		return financeiro2;
	}

}
