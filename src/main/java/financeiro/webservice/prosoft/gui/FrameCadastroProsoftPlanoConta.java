/*
 * Prosoft chart-of-accounts form, identical to the inherited form except for its header text and
 * icon.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraPlanoConta;

import java.awt.Window;

@Permissao(value = "prosoft.integracao.plano.conta", type = "FORM")
public class FrameCadastroProsoftPlanoConta extends FrameCadastroCordilheiraPlanoConta
{

    public FrameCadastroProsoftPlanoConta(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	super.initComponents();
	// Unlike its sibling forms, this one passes an icon file for the header.
	initTelaInfo("Prosoft - Planos de Conta", "Informe os dados dos planos de conta...", "plano_conta_40.png");
    }
}
