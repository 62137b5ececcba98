/*
 * Prosoft supplier list that keeps the inherited form but changes how suppliers are added.
 * adicionarFornecedores opens a multi-select supplier lookup; its callback inserts one accounting
 * supplier row per chosen profile, then the list is refreshed.
 */
package financeiro.webservice.prosoft.gui;

import base.gui.annotation.Permissao;
import base.gui.security.GuiSecurity;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;

import financeiro.webservice.cordilheira.gui.FrameCadastroContabilFornecedor;
import financeiro.webservice.cordilheira.tables.ContabilFornecedor;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

@Permissao(value = "prosoft.integracao.fornecedor", type = "FORM")
public class FrameCadastroProsoftFornecedor extends FrameCadastroContabilFornecedor
{

    public FrameCadastroProsoftFornecedor(Window window, boolean modal)
    {
	super(window, modal);
    }

    @Override
    public void initComponents()
    {
	super.initComponents();
	initTelaInfo("Prosoft - Fornecedores", "Informe os dados dos fornecedores...", null);
    }

    @Override
    protected void adicionarFornecedores()
    {
	IResultConsulta ir = new IResultConsulta()
	{

	    @Override
	    public void resultConsulta(Object obj)
	    {
		// The lookup delivers the selected profiles as a list; each becomes its own row.
		ArrayList<Perfil> perfis = (ArrayList<Perfil>) obj;
		for (Perfil fornecedor : perfis)
		{
		    ContabilFornecedor cf = new ContabilFornecedor();
		    cf.setIdPerfilFornecedor(fornecedor.getIdPerfil());
		    // Fills the bean's basic data from the session user before insert.
		    cf.setDadosBasicos(Session.getUsuario(), true);
		    // Each insert is separate: a failure shows the error and the loop moves on to the next
		    // supplier.
		    try
		    {
			with().insert(cf, Session.getUsuario());
		    } catch (Exception e)
		    {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		    }
		}
	    }
	};
	FrameConsultaProsoftFornecedor fc = new FrameConsultaProsoftFornecedor(this, true, ir);
	// Lets several suppliers be chosen in one pass.
	fc.setMultipleSelection(true);
	GuiSecurity.show(this, fc);
	// Refresh follows the show call; the inserts themselves happen in the callback above.
	refreshCampos();
    }
}
