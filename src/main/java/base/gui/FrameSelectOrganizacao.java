package base.gui;

import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.GrupoUsuarioListaOrg;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import java.awt.Window;

import javax.swing.JFrame;

import jdaap.gui.messages.MessagesDialog;

import swa.persistency.manager.ObjectManager;

/**
 * Switches the session to another organization the user's group may use.
 */
public class FrameSelectOrganizacao {

	/**
	 * Makes the organization of the group's entry the session's, and names it in the main
	 * window's title.
	 */
	public static void selecionarOrganizacao(Window owner, GrupoUsuarioListaOrg grupoOrg, JFrame framePrincipal) {
		try {
			Org org = new Org();
			org.setId_org(grupoOrg.getId_org());
			org = FacadeFactoryLocal.newInstance(ObjectManager.class).findByOnlyPrimaryKey(org, Session.getUsuario());
			if (org == null) {
				MessagesDialog.errorMessage(owner, "Organização não encontrada.");
				return;
			}
			Session.setOrganizacao(org);
			Session.getUsuario().setId_org(org.getId_org());
			if (framePrincipal != null) {
				String titulo = framePrincipal.getTitle() == null ? "" : framePrincipal.getTitle();
				int i = titulo.indexOf(" - ");
				framePrincipal.setTitle((i >= 0 ? titulo.substring(0, i) : titulo) + " - " + org.getDescricao());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(owner, e);
		}
	}
}
