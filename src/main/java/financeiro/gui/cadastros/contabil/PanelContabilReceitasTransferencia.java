/*
 * Lists transfers between accounts for the selected consolidation, organization, accounting group
 * and competence date range, then turns the loaded rows into export records. listar fills the
 * table with TransferenciaContabil rows, and getDadosExportacao reads those same rows back, so
 * listar has to run first. Each row becomes a PesquisaMovimentoContabil with date, value, history,
 * chart account, debit and credit accounts, and is always marked as receita. Errors from the
 * manager are printed and shown in a dialog, and the table stays cleared.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;
import financeiro.persistencia.tables.dre.TransferenciaContabil;

import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class PanelContabilReceitasTransferencia extends PanelContabilMovimentacao {
	
	public PanelContabilReceitasTransferencia(Window owner) {
		super(owner);
	}
	
	
	public void initComponents() {
		super.initComponents();
	}
	
	
	public void listar() {
		table.clear();
		if (this.getConsolidacao() == null) {
			return;
		}
		
		// idOrg stays null when no organization is selected and is passed through as null.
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
		
		// The export columns from the parent class are appended after the seven transfer columns,
		// so they always appear last.
		columns.addAll(getColumnsExportaContabil());
		
		return columns;
	}
	
	
	@SuppressWarnings("unchecked")
	public ArrayList<PesquisaMovimentoContabil> getDadosExportacao() {
		// The unchecked cast relies on the table holding only the TransferenciaContabil rows set
		// by listar.
		ArrayList<TransferenciaContabil> dados = (ArrayList<TransferenciaContabil>) table.getDados();
		ArrayList<PesquisaMovimentoContabil> movs = new ArrayList<PesquisaMovimentoContabil>();
		for (TransferenciaContabil t : dados) {
			PesquisaMovimentoContabil mov = new PesquisaMovimentoContabil();
			// The transfer timestamp is reduced to an SQL date for the export record.
			mov.setDataMovimento(DateUtil.getSQLDate(t.getData()));
			mov.setValorMovimento(t.getValor());
			mov.setHistorico(t.getObservacao());
			
			// When the observation is null or empty, a history is built instead. For example,
			// origin "Caixa", destination "Banco" and value 150 give "T: Caixa - Banco - "
			// followed by 150 formatted as money.
			if (Validate.isNullOrEmpty(mov.getHistorico())) {
				mov.setHistorico("T: " + t.get_contaOrigem() + " - " + t.get_contaDestino() + " - " + StringUtil.formataValorMonetario(t.getValor().doubleValue()));
			}
			
			// The chart account takes the raw observation, not the history that may have been
			// generated above.
			mov.setPlanoConta(t.getObservacao());
			mov.setContaDebito(t.getContaDebito());
			mov.setContaCredito(t.getContaCredito());
			// Every exported transfer is tagged as Transacao.RECEITA, whichever accounts it moves
			// between.
			mov.setOperacao(Transacao.RECEITA);
			movs.add(mov);
		}
		return movs;
	}
	

	/**
	 * This panel adds no custom cell renderers.
	 */
	@Override
	protected void addColumnsRenderes() {}


	/**
	 * Identifies these rows as transfers for the accounting export.
	 */
	public String getTipoMovimentoContabil() {
		return PesquisaMovimentoContabil.TRANSFERENCIAS;
	}
	
}
