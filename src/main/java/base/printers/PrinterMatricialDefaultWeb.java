package base.printers;

import base.persistencia.tables.config.ConfiguracaoUsuario;

/**
 * Base of the printers of receipts made on the server for the web, shaped by the printer
 * configuration of the user given to the constructor.
 */
public abstract class PrinterMatricialDefaultWeb extends PrinterMatricialDefault {

	private final ConfiguracaoUsuario configuracaoUsuario;

	public PrinterMatricialDefaultWeb(ConfiguracaoUsuario configuracaoUsuario) {
		this.configuracaoUsuario = configuracaoUsuario;
	}

	public ConfiguracaoUsuario getConfiguracaoUsuario() {
		return configuracaoUsuario;
	}
}
