/*
 * Defines a search dialog for available cost centres. Instead of the generic query hooks, it
 * overrides pesquisar to ask CentroCustoManager directly. The manager receives the typed
 * description, the session client and the session user, and its result list goes straight into the
 * table. The generic hooks return null or a bare select, because the overridden pesquisar never
 * builds a query from them.
 */
package financeiro.gui.consultas;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;
import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.CentroCustoManager;
import financeiro.persistencia.tables.CentroCusto;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.consulta.IResultConsulta;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "consulta.plano.conta")
public class FrameConsultaCentroCustoDisponivel extends FramePesquisaDialog {
	
	public FrameConsultaCentroCustoDisponivel(Window owner, boolean modal) {
		super(owner, modal);
	}
	
	public FrameConsultaCentroCustoDisponivel(Window owner, boolean modal, IResultConsulta resultConsulta) {
		super(owner, modal, resultConsulta);
	}
	
	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		columns.add(new CellConfig("Código", "codigo", 100));
		columns.add(new CellConfig("Descrição", "descricao", 300));
		
		return columns;
	}

	@Override
	public void pesquisar() {
		
		// The table is cleared before the call, so it stays empty if the manager throws.
		framePesquisa.getTable().clear();
		
		CentroCusto cc = new CentroCusto();
		// Only the description is set on this CentroCusto; it is passed to the manager together
		// with the session client and user.
		cc.setDescricao(framePesquisa.getTfSearch().getValue());
		
		try {
			CentroCustoManager om = FacadeFactoryLocal.newInstance(CentroCustoManager.class);
			// getWhere() returns null here, so the manager receives null as its extra condition.
			ArrayList al = om.findCentrosCustoDisponiveis(cc, getWhere(), Session.getOrganizacao().getIdCliente(), Session.getUsuario());
			framePesquisa.getTable().setDados(al);
		} catch (RemoteException e) {
			// Failures are printed and reported to the user.
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}		
	}
	
	
	@Override
	protected String getQuery() {
		return new CentroCusto().toSelect();
	}

	@Override
	protected String getWhere() {
		// Null instead of an empty string, because this dialog's pesquisar passes it to the
		// manager and never appends it to SQL.
		return null;
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class getClasse() {
		return null;
	}

	@Override
	protected String[] getFieldsSearch() {
		return null;
	}

	@Override
	public boolean isPesquisarDefault() {
		return false;
	}
	@Override
	protected String getTitulo() {
		return "Consulta Centros de Custo - Disponíveis";
	}

}
