/*
 * Builds the "Documentos" menu for the financial agreement window. It holds two document actions,
 * the debt confession instrument and the renegotiation term, and both are built with the same
 * window.
 */
package financeiro.gui.menu;

import base.gui.menu.personalizado.AbstractMenuPersonalizado;

import financeiro.gui.actions.InstrumentoConfissaoDividaAction;
import financeiro.gui.actions.TermoRenegociacaoTitulosAction;

import java.awt.Window;

import javax.swing.JMenuBar;

public class MenuConsultaAcordoFinanceiro extends AbstractMenuPersonalizado{
	
	public MenuConsultaAcordoFinanceiro(Window window, JMenuBar menuBar) {
		super(window, menuBar);
	}

	@Override
	public void constructMenu() {
		
		this.addMenu("Documentos", 'e');
		this.addMenuItem("Instrumento Confissão de Dívida", "instrumento.confissao.divida", new InstrumentoConfissaoDividaAction(window, true));
		this.addMenuItem("Termo de Renegociação de Títulos", "termo.renegociacao.titulo", new TermoRenegociacaoTitulosAction(window, true));
		
		
	}

}
