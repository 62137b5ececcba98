package base.gui.cadastros.suporte;

import base.persistencia.tables.director.DirectorConfiguracao;
import base.security.Session;

/**
 * The Director (support portal) settings of the logged organization, as the session holds them.
 */
public class DirectorConfiguracaoSession {

	public static DirectorConfiguracao getDirectorConfiguracao() {
		return Session.getDirectorConfiguracao();
	}
}
