/*
 * Search dialog over the import logs of the repasse to polos, configured by overriding the hooks
 * of FramePesquisaDialog. initLayout replaces the default search panel with a single label, text
 * field and search button and hides the south panel. getColumnsConfig defines the grid, and
 * getQuery builds the select with the most recently changed rows first. getWhere and getLimit
 * return null, and getFieldsSearch lists the expressions that the typed text is matched against.
 */
package financeiro.gui.cadastros.repasse.polos;

import base.gui.annotation.Permissao;
import base.gui.pesquisa.FramePesquisaDialog;

import financeiro.persistencia.tables.repasse.polos.RepassePolosLogImportacao;

import java.awt.Window;
import java.util.ArrayList;

import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;

@Permissao(type = "FORM", value = "controle.repasse.polos")
public class FramePesquisaLogsImportacaoRepassePolosV2 extends FramePesquisaDialog {

	public FramePesquisaLogsImportacaoRepassePolosV2(Window window, boolean modal) {
		super(window, modal);
	}

	protected String getTitulo() {
		return "Consulta de Logs da Importação do Repasse aos Polos";
	}

	@Override
	public void initLayout() {
		super.initLayout();
		// Clears the panel built by super.initLayout so that only the controls added below remain.
		Panel panel = this.framePesquisa.getPanelSearch();
		panel.removeAll();

		Label lbSearch = new Label("Busca:");
		panel.add(lbSearch, grid().col(0));
		panel.add(framePesquisa.getTfSearch(), grid().col(1));
		// Columns 2 and 3 are left empty, which keeps the button apart from the text field.
		panel.add(framePesquisa.getBtBuscar(), grid().col(4));

		this.panelSouth.setVisible(false);
	}
	
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.","$nr", 50));
		columns.add(new CellConfig("Status", "status", 100));
		columns.add(new CellConfig("Período de Repasse", "_periodoRepasse", 120));
		columns.add(new CellConfig("Filtros", "filtros", 120));
		columns.add(new CellConfig("Quantidade de Transações", "qtdTransacoes", 130));
		columns.add(new CellConfig("Data de Início", "dataInicio", 120));
		columns.add(new CellConfig("Duração em HH:mm:ss", "_tempoExecucao", 100));
		columns.add(new CellConfig("Data de Fim", "dataFim", 120));
		columns.add(new CellConfig("Mensagem", "mensagem", 200));
		return columns;
	}

	/**
	 * No extra table actions are added.
	 */
	protected void addActionsTable() {
		
	}
	
	protected Class<RepassePolosLogImportacao> getClasse() {
		return RepassePolosLogImportacao.class;
	}
	
	protected String getQuery() {		
		// Orders by the last change, falling back to the creation time for rows that were never
		// altered.
		return new RepassePolosLogImportacao().toSelect(getWhere(), " coalesce(rpli.data_alteracao, rpli.data_criacao) desc " );
	}

	protected String getWhere() {
		return null;
	}
	
	protected Integer getLimit() {
		return null;
	}
	
	protected String[] getFieldsSearch() {
		// The middle expression joins the year, a slash and the month sigla, then casts the result
		// to char, so the period can be matched as a single text value.
		return new String[] { "rpli.status", "cast(concat(rp.ano, '/', m.sigla) as char)", "rpli.mensagem" };
	}
	
}
