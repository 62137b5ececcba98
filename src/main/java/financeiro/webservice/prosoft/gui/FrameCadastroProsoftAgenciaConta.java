/*
 * Prosoft form for cash boxes and bank accounts, reusing the inherited form unchanged except for
 * its header text; opening it requires its own permission key.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraAgenciaConta;

import java.awt.Window;

@Permissao(value = "prosoft.integracao.agencia.conta", type = "FORM")
public class FrameCadastroProsoftAgenciaConta extends FrameCadastroCordilheiraAgenciaConta
{

    public FrameCadastroProsoftAgenciaConta(Window parent, boolean modal)
    {
	super(parent, modal);
    }

    @Override
    public void initComponents()
    {
	super.initComponents();
	// Runs after the parent's setup, so this title and hint replace whatever the parent set.
	initTelaInfo("Prosoft - Caixas/Contas Bancárias", "Informe os dados dos caixas e contas bancárias...", null);
    }
}
