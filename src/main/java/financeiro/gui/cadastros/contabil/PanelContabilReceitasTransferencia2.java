/*
 * Shows account-to-account transfers for the selected consolidation, organization, accounting
 * group and competence period, built on PanelContabilMovimentacao2. listar clears the table,
 * returns when no consolidation is set, and otherwise loads TransferenciaContabil rows from
 * MovimentoContabilManager; remote and generic errors are printed and shown in a dialog. The
 * column setup is the same as in the other transfer panel, with the export columns added at the
 * end. Unlike that panel, it does not convert rows for export and does not override the renderers.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.TransferenciaContabil;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class PanelContabilReceitasTransferencia2 extends PanelContabilMovimentacao2 {
	
	public PanelContabilReceitasTransferencia2(Window owner) {
		super(owner);
	}
	
	
	public void initComponents() {
		super.initComponents();
	}
	
	
	public void listar() {
		// Clearing comes first, so a missing consolidation leaves an empty table.
		table.clear();
		if (this.getConsolidacao() == null) {
			return;
		}
		
		// Without an organization, null is sent as the organization id.
		Integer idOrg = null;
		if (this.getOrg() != null) {
			idOrg = this.getOrg().getId_org();
		}
		try {
			ArrayList<TransferenciaContabil> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).
					findMovimentacaoTransferencia(this.getConsolidacao(), idOrg, this.getIdGrupoContabil(), null, null, null, this.getDataCompetenciaInicio(), this.getDataCompetenciaFim(), Session.getUsuario());
			
			table.setDados(dados);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
		}
		
	}

	
	public ArrayList<CellConfig> getColumnsConfig() {
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		
		columns.add( new CellConfig("Nr", "$nr", 50) );
		columns.add( new CellConfig("ID Origem", "idContaOrigem", 70) );
		columns.add( new CellConfig("Origem", "_contaOrigem", 200) );
		columns.add( new CellConfig("ID Destino", "idContaDestino", 70) );
		columns.add( new CellConfig("Destino", "_contaDestino", 200) );
		columns.add( new CellConfig("Data/Hora", "data", 150) );
		columns.add( new CellConfig("Valor", "valor", 70) );
		
		// The inherited export columns always follow the seven transfer columns.
		columns.addAll(getColumnsExportaContabil());
		
		return columns;
	}
	

	/**
	 * Reports the transfer type that the inherited export logic works with.
	 */
	public String getTipoMovimentoContabil() {
		return PesquisaMovimentoContabil.TRANSFERENCIAS;
	}
	
}
