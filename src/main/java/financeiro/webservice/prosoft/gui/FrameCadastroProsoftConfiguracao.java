/*
 * Edits the Prosoft integration settings for the organization in the current session. The
 * constructor looks the record up by that organization's id and, if none exists, uses a blank
 * object; either way it goes through setObjeto, which refreshes the fields. On save,
 * insertOrUpdate copies the fields back into the object, inserts when it has no organization id
 * yet and updates otherwise, then reloads from the database. The configuracao field is the one
 * object shared by loading, display and saving.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.security.Session;

import financeiro.webservice.prosoft.tables.ProsoftConfiguracao;

import java.awt.Window;

import jdaap.annotations.Component;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.text.IntTextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(value = "prosoft.integracao.configuracoes", type = "FORM")
public class FrameCadastroProsoftConfiguracao extends FrameCadastroModelo2
{

    /**
     * Current settings bean; replaced on every load and save, and returned by getObjeto.
     */
    private ProsoftConfiguracao configuracao;

    @Component("agruparPor")
    private Combo tfAgruparPor;
    @Component("codigo")
    private IntTextField tfCodigo;
    @Component("agruparDespesasPor")
    private Combo tfAgruparDespesasPor;

    public FrameCadastroProsoftConfiguracao(Window parent, boolean modal)
    {
	super(parent, modal);
	actionCarrega();
    }

    /**
     * Called from the constructor and again after each successful save.
     */
    private void actionCarrega()
    {
	try
	{
	    ProsoftConfiguracao config = new ProsoftConfiguracao();
	    // The organization id is the only key set, so the lookup finds this organization's row.
	    config.setIdOrganizacao(Session.getOrganizacao().getId_org());
	    // A missing record gives null, not an error; exceptions here are shown and leave the
	    // form empty.
	    config = with().findByPrimaryKey(config, Session.getUsuario());

	    // A blank object keeps idOrganizacao null, which insertOrUpdate later treats as "insert".
	    if (config == null)
	    {
		config = new ProsoftConfiguracao();
	    }
	    configuracao = config;
	    setObjeto(configuracao);
	} catch (Exception e)
	{
	    e.printStackTrace();
	    MessagesDialog.showException(this, e);
	}
    }

    public void initComponents()
    {
	initTelaInfo("Configurações Integração Prosoft", "Preencha os campos para salvar...", "");
	Panel geral = new Panel();
	int linha = 0;

	// Items are value,label pairs separated by semicolons; both combos offer the same two grouping
	// choices.
	tfAgruparPor.setItens("PLANO_CONTA,Plano de Conta;TRANSACAO,Transação");
	tfAgruparDespesasPor.setItens("PLANO_CONTA,Plano de Conta;TRANSACAO,Transação");
	Panel pAcesso = Panel.withBorderedTitle("Configurações Despesas");
	pAcesso.add(Label.with("Agrupar Receitas Por:"), label().line(linha).col(0));
	pAcesso.add(tfAgruparPor, grid().line(linha).col(1));
	linha++;

	pAcesso.add(Label.with("Agrupar Despesas Por:"), label().line(linha).col(0));
	pAcesso.add(tfAgruparDespesasPor, grid().line(linha).col(1));
	linha++;

	pAcesso.add(Label.with("Código:"), label().line(linha).col(0));
	// Only the code field stretches horizontally; the combos keep their preferred width.
	pAcesso.add(tfCodigo, grid().line(linha).col(1).expandHorizontal().fill());

	geral.add(pAcesso, grid().line(1).col(0).width(2).west().fill().expandHorizontal());
	// An empty panel far down the grid takes the leftover space, so the bordered box stays at the
	// top.
	geral.add(new Panel(), grid().line(50).col(0).width(2).expandAll());

	panelCenter.add(geral, grid().expandAll());

	setResizable(false);
    }

    @Override
    protected boolean validaCampos()
    {
	// No checks beyond the parent's validation.
	if (!super.validaCampos())
	    return false;

	return true;
    }

    @Override
    public void setObjeto(Object objeto)
    {
	// Both loading and saving end here, so the fields always show the object just stored.
	this.configuracao = (ProsoftConfiguracao) objeto;
	refreshCampos();
    }

    public Object newInstanceObject()
    {
	return new ProsoftConfiguracao();
    }

    @Override
    public Object getObjeto()
    {
	return configuracao;
    }

    public boolean insertOrUpdate()
    {
	try
	{
	    // The form values are written into the current bean before deciding between insert and
	    // update.
	    this.configuracao = (ProsoftConfiguracao) populaObjeto(getObjeto());

	    // Example: first save after a null lookup has no organization id, so it is stamped with
	    // the session organization and inserted.
	    if (this.configuracao.getIdOrganizacao() == null)
	    {
		configuracao.setIdOrganizacao(Session.getOrganizacao().getIdOrg());
		configuracao = with().insert(configuracao, Session.getUsuario());
	    } else
	    {
		configuracao = with().update(configuracao, Session.getUsuario());
	    }

	    setObjeto(configuracao);

	    MessagesDialog.successMessage(this, "Configurações salvas com sucesso!");

	    // Reloading swaps in the stored row, so the form shows what the database holds.
	    actionCarrega();

	    return true;
	} catch (Exception e)
	{
	    e.printStackTrace();
	    MessagesDialog.showException(this, e);
	    return false;
	}
    }

}
