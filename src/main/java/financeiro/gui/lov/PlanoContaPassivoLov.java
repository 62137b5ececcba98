/*
 * Narrows the chart-of-accounts lookup to passive accounts. Both constructors register PlanoConta
 * and the FrameConsultaPlanoConta screen. findOtherFields asks the manager for available passive
 * accounts, and pesquisar opens the search screen filtered to active PASSIVO accounts.
 * findPrimaryKey is inherited unchanged from PlanoContaLov.
 */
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

public class PlanoContaPassivoLov extends PlanoContaLov {

	private static final long serialVersionUID = -111675490236900975L;

	
	public PlanoContaPassivoLov(Window window) {
		super(window);
		this.setClasse(PlanoConta.class);
		this.setTelaConsulta(FrameConsultaPlanoConta.class.getName());
	}

	public PlanoContaPassivoLov() {
		this.setClasse(PlanoConta.class);
		this.setTelaConsulta(FrameConsultaPlanoConta.class.getName());
	}

	/**
	 * Filters by the typed PlanoConta, the session client id, getOperacaoDefault() (null as
	 * inherited) and 20, then returns the manager's list as is. A remote or persistence failure
	 * becomes a GuiException with the same message.
	 */
	public ArrayList<PlanoConta> findOtherFields(Object o) throws GuiException {
		try {
			PlanoContaManager om = FacadeFactoryLocal
					.newInstance(PlanoContaManager.class);
			ArrayList<PlanoConta> al = om.findPlanosDisponiveisPassivos(
					(PlanoConta)o,
					Session.getOrganizacao().getIdCliente(),
					this.getOperacaoDefault(), 20, Session.getUsuario());
			return al;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		}
	}

	public void pesquisar() {
		FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this.window, true, this);
		fc.setModal(true);
		fc.setFiltrarSomentePlanosAtivos(true);
		// The nature filter is set before the search runs, so the first result set already holds
		// only passive accounts.
		fc.setNatureza(PlanoConta.PASSIVO);
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(this.window, fc);
	}
}
