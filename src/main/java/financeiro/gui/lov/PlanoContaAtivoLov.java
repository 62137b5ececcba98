package financeiro.gui.lov;

import base.gui.security.GuiSecurity;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.gui.consultas.FrameConsultaPlanoConta;
import financeiro.manager.PlanoContaManager;
import financeiro.persistencia.tables.PlanoConta;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.exceptions.GuiException;

import swa.persistency.exceptions.GenericException;

/**
 * Lov de planos de contas disponíveis e ativos, com a consulta
 * restrita à natureza ATIVO.
 */
public class PlanoContaAtivoLov extends PlanoContaLov {

	private static final long serialVersionUID = -111675490236900975L;

	public PlanoContaAtivoLov(Window window) {
		super(window);
		setClasse(PlanoConta.class);
		setTelaConsulta(FrameConsultaPlanoConta.class.getName());
	}
	
	public PlanoContaAtivoLov(){
		setClasse(PlanoConta.class);
		setTelaConsulta(FrameConsultaPlanoConta.class.getName());
	}

	public void pesquisar() {
			//Criando uma instãncia do planoconta
	    	FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this.window, true, this);
	    	//Transformando o frame modal
	    	fc.setModal(true);
	    	//Filtrando apenas planos ativos da natureza ATIVO
	    	fc.setFiltrarSomentePlanosAtivos(true);
	    	// Natureza is fixed to ATIVO here, while PlanoContaDespesaLov takes it from
	    	// getNatureza().
	    	fc.setNatureza(PlanoConta.ATIVO);
	    	fc.getFramePesquisa().pesquisar();
	    	GuiSecurity.show(this.window, fc);
		
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<PlanoConta> findOtherFields(Object obj) throws GuiException {
	       
		try {
			PlanoContaManager om = FacadeFactoryLocal.newInstance(PlanoContaManager.class);
		    // Typed lookups use the current client, getOperacaoDefault() and a limit of 20 rows.
		    return om.findPlanosDisponiveisAtivos((PlanoConta) obj, Session.getOrganizacao().getIdCliente(), getOperacaoDefault(), 20, Session.getUsuario());
		} catch (RemoteException e) {
			// On a remote or persistence error the trace is printed and a GuiException is thrown.
			// The caller therefore receives the error.
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}

		throw new GuiException("Erro ao pesquisar planos de contas.");
	}
	
}
