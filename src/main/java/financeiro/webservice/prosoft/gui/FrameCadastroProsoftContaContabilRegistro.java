/*
 * Prosoft editor for a single accounting account, identical to the inherited form except for its
 * header text.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraContaContabilRegistro;

import java.awt.Window;

@Permissao(value = "prosoft.integracao", type = "FORM")
public class FrameCadastroProsoftContaContabilRegistro extends FrameCadastroCordilheiraContaContabilRegistro
{

    public FrameCadastroProsoftContaContabilRegistro(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	super.initComponents();
	// Called after the parent's setup so this title replaces the inherited one.
	initTelaInfo("Prosoft - Conta Contábil", "Informe os dados da conta contábil...", null);
    }

}
