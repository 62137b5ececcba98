/*
 * Loads the month-by-month advance balances (initial balance, advances, write-offs, final balance)
 * for the panel's selected consolidation, operation, organization and accounting group into the
 * table inherited from PanelContabilMovimentacao2. listar clears the table, stops early when no
 * consolidation is chosen, and otherwise asks MovimentoContabilManager for the rows and hands them
 * to the table. The columns from getColumnsConfig, the renderer and the totals all refer to the
 * same row properties. A RemoteException or GenericException is printed and shown in a dialog over
 * the owner window, and the table stays cleared.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaSaldoContabil2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Window;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.JTable;

import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

public class PanelContabilReceitasSaldoAdiantamentos2 extends PanelContabilMovimentacao2 {
	
	private static final long serialVersionUID = 1L;
	
	
	public PanelContabilReceitasSaldoAdiantamentos2(Window owner) {
		super(owner);
	}
	
	
	public void initComponents() {
		super.initComponents();
	}
	
	
	public void listar() {
		// The table is cleared before the consolidation check, so the panel also ends up empty
		// when nothing is selected.
		table.clear();
		if (this.getConsolidacao() == null) {
			return;
		}
		
		// idOrg stays null when no organization is chosen, and that null is passed straight to the
		// query.
		Integer idOrg = null;
		if (this.getOrg() != null) {
			idOrg = this.getOrg().getId_org();
		}
		try {
			ArrayList<PesquisaSaldoContabil2> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).
					findMovimentacaoSaldo2(this.getConsolidacao(), this.getOperacao(), idOrg, this.getIdGrupoContabil(), null, null, Session.getUsuario());
			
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
		
		// Each entry gives a header title, the row property it reads and a width; the property
		// names must match getters on PesquisaSaldoContabil2.
		columns.add( new CellConfig("Ano", "ano", 140) );
		columns.add( new CellConfig("Mês", "descMes", 70) );
		columns.add( new CellConfig("Saldo Inicial", "saldoAdiantamentoInicial", 130) );
		columns.add( new CellConfig("Valor Adiantamentos", "valorAdiantamentos", 160) );
		columns.add( new CellConfig("Baixa de Adiantamento", "valorBaixaAdiantamento", 160) );
		columns.add( new CellConfig("Saldo Final", "saldoAdiantamentoFinal", 130) );
		
		return columns;
	}
	

	protected void addColumnsRenderes() {
		
		// The "OP" cell is drawn in bold 16-point SansSerif. It is blue when the value equals
		// Transacao.RECEITA, red for any other string, and keeps its default colour when the value
		// is null.
		table.addCellRenderer("OP", new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The text is set before the superclass call, which then builds the component that
				// gets restyled.
				setText((String)value);
                Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
                comp.setFont(new Font("SansSerif", Font.BOLD, 16));
                if (value != null && value instanceof String) {
	                if (Transacao.RECEITA.equals((String)value)) {
	                	comp.setForeground(Color.BLUE);
	                } else {
	                	comp.setForeground(Color.RED);
	                }
                }
                return comp;
			}
		});
	}
	

	@Override
	protected void addColumnTotals() {
		// Totals are keyed by the column title and sum the named property, so both strings must
		// stay in step with getColumnsConfig.
		table.addTotalColumn("Valor Adiantamentos", new TotalColumnSoma("valorAdiantamentos"));
		table.addTotalColumn("Baixa de Adiantamento", new TotalColumnSoma("valorBaixaAdiantamento"));
	}
	
	
	/**
	 * Returns null, so this panel reports no movement type.
	 */
	public String getTipoMovimentoContabil() {
		return null;
	}
	
}
