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

public class PlanoContaLov extends PlanoContaFullLov {

	private static final long serialVersionUID = -111675490236900975L;

	
	public PlanoContaLov(Window window) {
		super(window);
	}

	public PlanoContaLov() {}

	/**
	 * Operacao default para pesquisa e validacao. Pode ser NULL caso
	 * nao seja necessario filtrar por um tipo de operacao especifico.
	 * @return retorna a op default da pesquisa da LOW
	 */
	public String getOperacaoDefault() { return null; }

	/**
	 * Looks up the account matching the typed value for the session's client, passing
	 * getOperacaoDefault() and 20 to the manager. Returns the first match, or null when nothing
	 * matches; a failed manager call raises a GuiException.
	 */
	public Object findPrimaryKey(Object o) throws GuiException {
		try {
			PlanoContaManager om = FacadeFactoryLocal
					.newInstance(PlanoContaManager.class);
			ArrayList<PlanoConta> al = om.findPlanosDisponiveis(
					(PlanoConta)o,
					Session.getOrganizacao().getIdCliente(),
					this.getOperacaoDefault(), 20, Session.getUsuario());

			// Only the first match is used, so the manager's result order decides which account is
			// chosen.
			if (al.size()>0) {
				return al.get(0);
			}
			else return null;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		} catch (GenericException e) {
			e.printStackTrace();
			throw new GuiException(e.getMessage());
		}
	}

	/**
	 * Same query as findPrimaryKey but returns every match. A remote or persistence failure raises
	 * a GuiException.
	 */
	public ArrayList<PlanoConta> findOtherFields(Object o) throws GuiException {
		try {
			PlanoContaManager om = FacadeFactoryLocal
					.newInstance(PlanoContaManager.class);
			ArrayList<PlanoConta> al = om.findPlanosDisponiveis(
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

	/**
	 * The search runs before the modal frame is shown, so active accounts are already listed when
	 * it opens.
	 */
	public void pesquisar() {
		FrameConsultaPlanoConta fc = new FrameConsultaPlanoConta(this.window, true, this);
		fc.setModal(true);
		fc.setFiltrarSomentePlanosAtivos(true);
		fc.getFramePesquisa().pesquisar();
		GuiSecurity.show(this.window, fc);
	}
}
