/*
 * Holds the login state in static fields, so the whole JVM shares one session and Session is never
 * instantiated. Each setter replaces its value for every later reader. Nothing here synchronizes
 * or clears the fields, so a getter returns null until its matching setter has run.
 */
package base.security;

import base.persistencia.tables.config.ConfiguracaoStorage;
import base.persistencia.tables.config.ConfiguracaoUsuario;
import base.persistencia.tables.config.ContaEmail;
import base.persistencia.tables.director.DirectorConfiguracao;
import base.persistencia.tables.permissoes.GrupoUsuario;
import base.persistencia.tables.permissoes.Org;
import base.persistencia.tables.permissoes.Usuario;

/**
 * What the client holds after login: the user, the organization chosen, the user's group and
 * settings, and the organization's e-mail account, storage and Director settings.
 */
public class Session {

	/**
	 * Static, so a second login in the same process overwrites the first user rather than adding
	 * another.
	 */
	private static Usuario usuario;
	private static Org organizacao;
	private static GrupoUsuario grupoUsuario;
	private static ConfiguracaoUsuario configUsuario;
	private static ContaEmail configContaEmail;
	private static ConfiguracaoStorage configuracaoStorage;
	private static DirectorConfiguracao directorConfiguracao;

	/**
	 * The private constructor keeps callers on the static accessors.
	 */
	private Session() {
	}

	public static Usuario getUsuario() {
		return usuario;
	}

	/**
	 * Nothing here ties the user to organizacao or grupoUsuario; callers set each field on its own
	 * and must keep them consistent.
	 */
	public static void setUsuario(Usuario usuario) {
		Session.usuario = usuario;
	}

	public static Org getOrganizacao() {
		return organizacao;
	}

	public static void setOrganizacao(Org organizacao) {
		Session.organizacao = organizacao;
	}

	public static GrupoUsuario getGrupoUsuario() {
		return grupoUsuario;
	}

	public static void setGrupoUsuario(GrupoUsuario grupoUsuario) {
		Session.grupoUsuario = grupoUsuario;
	}

	public static ConfiguracaoUsuario getConfigUsuario() {
		return configUsuario;
	}

	public static void setConfigUsuario(ConfiguracaoUsuario configUsuario) {
		Session.configUsuario = configUsuario;
	}

	public static ContaEmail getConfigContaEmail() {
		return configContaEmail;
	}

	public static void setConfigContaEmail(ContaEmail configContaEmail) {
		Session.configContaEmail = configContaEmail;
	}

	public static ConfiguracaoStorage getConfiguracaoStorage() {
		return configuracaoStorage;
	}

	public static void setConfiguracaoStorage(ConfiguracaoStorage configuracaoStorage) {
		Session.configuracaoStorage = configuracaoStorage;
	}

	public static DirectorConfiguracao getDirectorConfiguracao() {
		return directorConfiguracao;
	}

	public static void setDirectorConfiguracao(DirectorConfiguracao directorConfiguracao) {
		Session.directorConfiguracao = directorConfiguracao;
	}
}
