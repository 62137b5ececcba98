/*
 * Reuses the cost-centre DRE screen as a results statement that shows only the account-group tab,
 * hides the option for hiding lines without movement and offers no custom menu. The management
 * query returns an empty list, and the account-group query sends the selected groups, cost centres
 * and filters to DRECentroCustoManager.
 */
package financeiro.gui.cadastros.dre;

import base.gui.annotation.Permissao;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.manager.DRECentroCustoManager;
import financeiro.persistencia.tables.dre.DreGerencial;
import financeiro.persistencia.tables.dre.DreGrupoContas;
import financeiro.persistencia.tables.dre.DreGrupoContasCC;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.util.StringUtil;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "demonstrativo.resultados")
public class FrameDreDemonstrativoResultados extends FrameDreCentroCusto3 {
	private static final long serialVersionUID = 1L;

	public FrameDreDemonstrativoResultados(Window window, boolean modal) {
		super(window, modal);
	}

	public void initComponents() {
		super.initComponents();
		initTelaInfo("Demonstrativo de resultados", "", null);

		// Clears the inherited tabs so that the account-group panel is the only one shown.
		tab.removeAll();
		tab.addTab("Demonstrativo de Resultados", panelDreGrupo);
		
		// The checkbox is only hidden, and its current selection is still passed to the manager
		// below.
		tfOcultarLinhasSemMovimentacao2.setVisible(false);
	}
	
	@Override
	public IMenuPersonalizado getConstrutorMenu() {
		return null;
	}

	protected ArrayList<DreGerencial> findDreGerencial(Integer ano, String regime, Integer trimestre) {
		// Returns an empty list so the management view runs no query.
		return new ArrayList<>();
	}

	protected ArrayList<DreGrupoContas> findDreGrupoContas(Integer ano, String regime, Integer trimestre) {
		try {
			DRECentroCustoManager om = FacadeFactoryLocal.newInstance(DRECentroCustoManager.class);
			Org org = tfOrg.getObject();
			String idsGc = "";
			if(tfIdsGrupoContas.getWheres().size() > 0) {
				// The selected ids are joined into a comma-separated list; with nothing selected,
				// an empty string is sent.
				idsGc = StringUtil.commafyStringsAsIntegers(tfIdsGrupoContas.getWheres());
			}
			
			String idsCentroCusto = "";
			if(tfCentroCusto.getWheres().size() > 0) {
				idsCentroCusto = StringUtil.commafyStringsAsIntegers(tfCentroCusto.getWheres());
			}
			
			ArrayList<DreGrupoContasCC> dados = om.findDreGrupoContas3(ano, regime, trimestre,
					Session.getOrganizacao().getIdCliente(),
					org != null ? org.getId_org() : null, idsCentroCusto,
					tfTipoMovimento.getValue(),
					tfDetalharPlanosConta.isSelected(),
					tfDetalharPorCentroDeCusto.isSelected(),
					tfOcultarLinhasSemMovimentacao2.isSelected(),
					getWhere(), idsGc, Session.getUsuario());
			return new ArrayList<>(dados);
		} catch (RemoteException e1) {
			e1.printStackTrace();
			MessagesDialog.showException(window, e1);
		} catch (GenericException e1) {
			e1.printStackTrace();
			MessagesDialog.showException(window, e1);
		}
		return new ArrayList<>();
	}
}
