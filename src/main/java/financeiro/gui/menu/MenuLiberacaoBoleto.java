/*
 * Builds an "Opções" menu with a single action that removes the Nexxera registration info from the
 * window's record.
 */
package financeiro.gui.menu;

import base.gui.menu.personalizado.AbstractMenuPersonalizado;

import financeiro.gui.actions.ActionRemoverInfoNexxera;

import java.awt.Window;

import javax.swing.JMenuBar;

@SuppressWarnings("serial")
public class MenuLiberacaoBoleto extends AbstractMenuPersonalizado {

	public MenuLiberacaoBoleto(Window window, JMenuBar menuBar) {
		super(window, menuBar);
		
	}

	@Override
	public void constructMenu() {
		
		this.addMenu("Opções", 'O');
		this.addMenuItem("Remover informações do registro com Nexxera", "controle.matricula.ativar.matriculas", new ActionRemoverInfoNexxera(window, true));
		
		
	}
}
