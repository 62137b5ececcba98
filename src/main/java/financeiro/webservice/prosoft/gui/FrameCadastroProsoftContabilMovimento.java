/*
 * Prosoft editor for one movement line of an accounting conversion, identical to the inherited
 * form except for its header text.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabilMovimento;

import java.awt.Window;

@Permissao(value = "prosoft.integracao", type = "FORM")
public class FrameCadastroProsoftContabilMovimento extends FrameCadastroCordilheiraConversaoContabilMovimento
{

    public FrameCadastroProsoftContabilMovimento(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	super.initComponents();
	// Set after the parent's setup so the Prosoft title wins.
	initTelaInfo("Prosoft - Conversão Contábil - Movimento", "Informe os dados do movimento de conversão...", null);
    }
}
