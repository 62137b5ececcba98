package base.gui.components;

import jdaap.gui.components.text.TextField;

/**
 * Name of the server that processes a configuration's queued jobs; inicialize() proposes the
 * name of the server of this installation when the field is empty.
 */
public class ServerNameTextField extends TextField {

	private static final long serialVersionUID = 1L;

	public ServerNameTextField() {
		super();
	}

	public ServerNameTextField(boolean inicializar) {
		super();
		if (inicializar)
			inicialize();
	}

	public void inicialize() {
		setToolTipText("Nome do servidor que processa esta configuração");
		if (getValue() == null || getValue().trim().isEmpty())
			setValue(base.server.Application.getInstance().getServerName());
	}
}
