/*
 * Lists faturamento movements for the selected consolidação and operação in a
 * PanelContabilMovimentacao table. listar queries
 * MovimentoContabilManager.findMovimentacaoFaturamento with the panel's filters and the session
 * user. It passes the rows through findParametrizacao with the same getOperacao() value and then
 * shows them. The overridden hooks set up the column layout, the bold blue-or-red OP cell and the
 * valorBruto total, and getTipoMovimentoContabil reports FATURAMENTO.
 */
package financeiro.gui.cadastros.contabil;

import base.manager.local.FacadeFactoryLocal;
import base.security.Session;

import financeiro.manager.contabil.MovimentoContabilManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.dre.PesquisaMovimentoContabil;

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

public class PanelContabilReceitasFaturamento extends PanelContabilMovimentacao {

	private static final long serialVersionUID = 1L;

	public PanelContabilReceitasFaturamento(Window owner) {
		super(owner);
	}

	public void initComponents() {
		super.initComponents();
	}

	@Override
	public void listar() {

		// The table is emptied before the consolidação check, so a missing consolidação or a query
		// error leaves no stale rows.
		table.clear();

		if (getConsolidacao() == null) {
			return;
		}

		Integer idOrg = null;
		if (getOrg() != null) {
			// The id stays null when no org is selected and reaches both calls below as null.
			idOrg = getOrg().getIdOrg();
		}

		try {
			ArrayList<PesquisaMovimentoContabil> dados = FacadeFactoryLocal.use(MovimentoContabilManager.class).findMovimentacaoFaturamento(getConsolidacao(), getOperacao(), idOrg,
					getIdGrupoContabil(), getGroupByMovimentacaoAnalitica(), getOrderByMovimentacaoAnalitica(), Session.getUsuario());
			// The operação chosen in the panel drives both the query and the parametrização step,
			// so the two use the same operation.
			dados = findParametrizacao(dados, idOrg, getOperacao());
			table.setDados(dados);
		} catch (RemoteException e) {
			// Both exception kinds are printed and shown in a dialog owned by the panel's window.
			// The table stays empty because setDados is the last step.
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(getOwner(), e);
		}

	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr", "$nr", 50));
		columns.add(new CellConfig("Código", "codigoPlanoConta", 140));
		columns.add(new CellConfig("OP", "operacaoPlanoConta", 40));
		// Unlike the convênio panels, Plano conta here reads planoConta, and there is no Conta
		// baixa or Convênio column.
		columns.add(new CellConfig("Plano conta", "planoConta", 300));
		columns.add(new CellConfig("Competência", "dataCompetencia", 110));
		columns.add(new CellConfig("Valor bruto", "valorBruto", 120));
		columns.add(new CellConfig("Grupo contábil", "grupoContabil", 200));
		columns.addAll(getColumnsExportaContabil());
		columns.add(new CellConfig("Histórico", "historico", 300));
		return columns;
	}

	@Override
	protected void addColumnsRenderes() {
		table.addCellRenderer("OP", new ColumnRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable tableB, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				// Only the exact RECEITA value turns blue; every other String is red, and null
				// leaves the foreground unchanged.
				setText((String) value);
				Component comp = super.getTableCellRendererComponent(tableB, value, isSelected, hasFocus, row, column);
				comp.setFont(new Font("SansSerif", Font.BOLD, 16));
				if (value != null && value instanceof String) {
					if (Transacao.RECEITA.equals((String) value)) {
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
		table.addTotalColumn("Valor bruto", new TotalColumnSoma("valorBruto"));
	}

	public String getTipoMovimentoContabil() {
		return PesquisaMovimentoContabil.FATURAMENTO;
	}
}
