/*
 * Specialises the boleto-gateway registration search screen. It keeps the superclass layout, sets
 * its own title and prompt, and replaces the btInformacoes popup items with a single "Financeiro
 * Individual" entry.
 */
package financeiro.gui.cadastros.swa.pay;

import base.gui.annotation.Permissao;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

@Permissao(type = "FORM", value = "boleto.gateway.consulta.registros")
public class FramePesquisaBoletoGatewayRetornoSisa extends FramePesquisaBoletoGatewayRetorno {

	public FramePesquisaBoletoGatewayRetornoSisa(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		this.initTelaInfo(
				"PAY - Controle de Registros de Boleto via Gateway",
				"Favor informe os dados para consulta dos boletos...", "");
		// Drops whatever the superclass placed in the popup before adding the one item below.
		btInformacoes.getPopupMenu().removeAll();
		btInformacoes.addMenuItem("Financeiro Individual", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionFinanceiroIndividual();
			}
		});
	}

}
