/*
 * Prosoft editor for one chart-of-accounts mapping of an accounting conversion, identical to the
 * inherited form except for its header text.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;

import financeiro.webservice.cordilheira.gui.FrameCadastroCordilheiraConversaoContabilPlanoConta;

import java.awt.Window;

@Permissao(value = "prosoft.integracao", type = "FORM")
public class FrameCadastroProsoftConversaoContabilPlanoConta extends FrameCadastroCordilheiraConversaoContabilPlanoConta
{

    public FrameCadastroProsoftConversaoContabilPlanoConta(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	super.initComponents();
	// Placed after the parent's setup so this title and hint are the ones shown.
	initTelaInfo("Prosoft - Conversão Contábil - Plano Conta", "Informe os dados da configuração do plano de conta...", null);
    }
}
