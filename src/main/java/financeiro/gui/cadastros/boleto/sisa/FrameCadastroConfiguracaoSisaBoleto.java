/*
 * Reuses the parent boleto configuration screen as it is, giving it only its own title texts.
 */
package financeiro.gui.cadastros.boleto.sisa;

import base.gui.annotation.Permissao;

import financeiro.gui.cadastros.boleto.FrameCadastroConfiguracaoSWAPAYBoleto;

import java.awt.Window;

/**
 * Tela utilizada para alterar as configurações do Boleto SISA.
 */
@Permissao(type = "FORM", value = "swa.pay.configuracao.boleto")
public class FrameCadastroConfiguracaoSisaBoleto extends FrameCadastroConfiguracaoSWAPAYBoleto {

	public FrameCadastroConfiguracaoSisaBoleto(Window parent, boolean modal) {
		super(parent, modal);
	}

	@Override
	public void initComponents() {
		// The parent builds the screen first, so the titles set next are the last ones applied.
		super.initComponents();
		super.initTelaInfo("Configurações PAY - Boleto", "PAY - Boletos", null);
	}

	
}
