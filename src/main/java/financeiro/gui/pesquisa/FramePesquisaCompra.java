/*
 * Provides a purchase search screen whose filter fields (free text, supplier, date range, status)
 * become SQL conditions appended to the `Compra` select that the base search frame runs. The
 * results appear in a table shaped by `getColumnsConfig`. Footer buttons open the purchase form,
 * either empty or for the selected row, or cancel the selected purchase. Cancelling first asks for
 * a reason and then re-runs the search. Double-clicking a row goes through the same path as the
 * view button.
 */
package financeiro.gui.pesquisa;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.lov.PerfilJuridicaLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.StatusCellRenderer;
import base.security.Session;

import financeiro.gui.cadastros.FrameMotivoObservacao;
import financeiro.gui.cadastros.compras.FrameCadastroCompra;
import financeiro.manager.compras.CompraManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.compras.Compra;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "consulta.compra")
public class FramePesquisaCompra extends FramePesquisa {

	protected PerfilJuridicaLov lovFornecedor;
	protected SQLData tfDataFim;
	protected SQLData tfDataInicio;
	protected Combo tfStatus;	
	protected TextField tfBusca;

	public FramePesquisaCompra(Window window, boolean modal) {
		super(window, modal);
	}

	@Override
	public void initComponents() {
		super.initComponents();

		initTelaInfo("Consulta de Compras", "Favor informe os dados para consultar as compras...", "compra-produto_48.png");

		// Clears whatever the base class placed in the search panel so the grid below sets the
		// whole layout; `btBuscar` is therefore added back explicitly further down.
		panelSearch.removeAll();

		tfBusca = new TextField();
		tfDataFim = new SQLData(this);
		tfDataInicio = new SQLData(this);
		tfStatus = new Combo("TODOS,Todas;ATIVO,Ativos;INATIVO,Inativos;");
		
		lovFornecedor = new PerfilJuridicaLov();
		lovFornecedor.hideEditButton();

		lovFornecedor.setPreferredSize(220);
		tfStatus.setPreferredSize(100);
		tfBusca.setPreferredSize(220);

		panelSearch.add(Label.with("Busca:"), label().line(0).col(0));
		panelSearch.add(tfBusca, grid().line(0).col(1).fill().width(6));
		
		panelSearch.add(Label.with("Fornecedor:"), label().line(1).col(0));
		panelSearch.add(lovFornecedor, grid().line(1).col(1).fill());

		panelSearch.add(Label.with("Compras de:*"), label().line(1).col(2));
		panelSearch.add(tfDataInicio, grid().line(1).col(3).fill());

		panelSearch.add(Label.with("Até:*"), label().line(1).col(4));
		panelSearch.add(tfDataFim, grid().line(1).col(5).fill());

		panelSearch.add(Label.with("Situação:"), label().line(1).col(6));
		panelSearch.add(tfStatus, grid().line(1).col(7).fill());

		panelSearch.add(btBuscar, grid().line(0).col(7).west());

		// Fills both required dates from the `DateUtil` month helpers applied to today, so
		// `validaCampos` passes on the first search without user input.
		tfDataInicio.setDate(new Date(DateUtil.withFirstDay(Calendar.getInstance()).getTimeInMillis()));
		tfDataFim.setDate(new Date(DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis()));
		
		// Footer
		Panel panelRodape = new Panel();

		// Declared final because the double-click listener added at the end of this method also
		// triggers it.
		final Botao btVisualizar = new Botao(this, "Dados da Compra", null, 'V', null);
		btVisualizar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionVisualizarCompra();
			}
		});
		// A Swing component has a single parent, so the later add to `panelRodape` moves this
		// button there.
		panelSouth.add(btVisualizar);

		Botao btNovaCompra = new Botao(this, "Nova Compra", null, 'C', null);
		btNovaCompra.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				actionNovaCompra();
			}
		});
		
		Botao btCancelar = new Botao(this, "Cancelar Compra", null, 'C', null);
		btCancelar.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// `getOnlySelectedItem` may yield null; `cancelarCompra` reports that case instead
				// of failing.
				cancelarCompra(FramePesquisaCompra.this, (Compra) table.getOnlySelectedItem());
			}
		});

		panelRodape.add(btNovaCompra, grid().line(0).col(0).west());
		panelRodape.add(btVisualizar, grid().line(0).col(1).west());
		panelRodape.add(btCancelar, grid().line(0).col(2).west());

		panelSouth.setVisible(true);
		panelSouth.add(panelRodape);

		// A double-click runs the view button's action, so it gets the same "select a purchase"
		// check when nothing is selected.
		table.addMouse2Click(new IChangeSelection() {
			
			@Override
			public void onChangeSelection() {
				btVisualizar.doClick();
			}
		});
	}

	protected void actionVisualizarCompra() {
		visualizarCompra(this, (Compra) table.getOnlySelectedItem());
	}

	protected void actionNovaCompra() {
		GuiSecurity.show(window, new FrameCadastroCompra(this, false));
	}

	/**
	 * Static so any window can open a purchase; a null purchase only shows a message and opens
	 * nothing.
	 */
	public static void visualizarCompra(final Window window, Compra comp) {
		if (comp == null) {
			MessagesDialog.informMessage(window, "Selecione uma Compra");
			return;
		}
		GuiSecurity.show(window, new FrameCadastroCompra(window, false, comp));
	}

	public void cancelarCompra(final Window window, final Compra comp) {
		if (comp == null || comp.getIdCompra() == null) {
			MessagesDialog.informMessage(window, "Selecione uma Compra para ser cancelada");
			return;
		}
		// An `INATIVO` status marks a purchase that has already been cancelled, so it is not
		// cancelled twice.
		if (Transacao.INATIVO.equals(comp.getStatus())) {
			MessagesDialog.informMessage(window, "A Compra selecionada já está cancelada.");
			return;
		}

		// Built as modal, and the reason is read only after `FrameConfig` has shown it.
		FrameMotivoObservacao frame = new FrameMotivoObservacao(window, true, "Informe o motivo sobre o cancelamento da(s) Compras(s)...");
		
		new FrameConfig(window, frame);
		
		final String motivoObs = frame.getMotivo();
		frame.getMotivoCancelamentoTransacao();
		frame.dispose();

		// A null or empty reason ends the method, and nothing is cancelled.
		if (motivoObs == null || motivoObs.equals("")) {
			return;
		}

		// The cancellation runs through `CompraManager` with the id, the reason and the session
		// user. Exceptions are printed and shown in a dialog, not rethrown.
		Loader loader = new Loader(window) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(CompraManager.class).cancelarCompra(comp.getIdCompra(),motivoObs, Session.getUsuario(), null);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Cancelando a Compra...";
			}

			@Override
			public void finish() {
				
			}
		};
		
		loader.execute();

		// Re-runs the search so the table reflects the new status.
		pesquisar();
	}

	@Override
	public void pesquisar() {
		super.pesquisar();
	}

	protected String getQuery() {
		return new Compra().toSelect();
	}
	
	/**
	 * Every fragment starts with AND, so the result only makes sense appended after an existing
	 * condition. Example: status `ATIVO` and search text `O'Brien` give " AND c.status = 'ATIVO'
	 * AND ( c.id_fornecedor like '%O''Brien%' OR ...". An empty string is returned when no filter
	 * applies.
	 */
	protected String getWhere() {
		String where = "";
		
		if (!"TODOS".equals(tfStatus.getValue())){
			where += " AND c.status = '" + tfStatus.getValue() + "' ";
		}

		if (lovFornecedor.getValue() != null){
			where += " AND c.id_fornecedor = '" + lovFornecedor.getValue() + "' ";
		}

		if (tfBusca.getValue() != null && !"".equals(tfBusca.getValue())){
			// backslashes and quotes doubled so the search text stays inside the SQL literal
			String busca = tfBusca.getValue().replace("\\", "\\\\").replace("'", "''");
			where += " AND (";
			where += " c.id_fornecedor like '%"+busca+"%' OR ";
			where += " c.nota_fiscal like '%"+busca+"%' OR ";
			where += " pf.nome like '%"+busca+"%' ";
			where += ") ";
		}
		// `DATE()` drops the time of day, so both bounds are inclusive whole days; a purchase late
		// on the end date still matches.
		if (tfDataInicio.getValue() != null){
			where += " AND DATE(c.data_compra) >= '" + tfDataInicio.getValueAsSQLFilter() + "' ";
		}
		if (tfDataFim.getValue() != null){
			where += " AND DATE(c.data_compra) <= '" + tfDataFim.getValueAsSQLFilter() + "' ";
		}
		
		return where;
	}

	protected Integer getLimit() {
		return null;
	}
	
	/**
	 * Runs the base checks, then decides only on the two dates marked with * in their labels.
	 */
	@Override
	protected boolean validaCampos() {
		super.validaCampos();
		if (tfDataInicio.getValue() == null){
			MessagesDialog.informMessage(this, "É necessário informar uma Data de Inicio");
			return false;
		}
		if (tfDataFim.getValue() == null){
			MessagesDialog.informMessage(this, "É necessário informar uma Data de Fim");
			return false;
		}
		return true;
	} 

	protected Class<Compra> getClasse() {
		return Compra.class;
	}

	/**
	 * The renderer is attached only when the model currently has a "Situação" column, so a
	 * configuration without it does not fail on lookup.
	 */
	@Override
	public void updateRenderers() {
		ArrayList<String> cols = new ArrayList<String>(0);
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		if (cols.contains("Situação")) {
			table.getColumn("Situação").setCellRenderer(new StatusCellRenderer());
		}
	}

	/**
	 * Each entry pairs a header with a `Compra` property and a pixel width. The "Situação" header
	 * must match the name `updateRenderers` looks for.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);

		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Código", "idCompra", 60));
		columns.add(new CellConfig("Data", "dataCompra", 80));
		columns.add(new CellConfig("Fornecedor", "_fornecedor", 450));
		columns.add(new CellConfig("Nota Fiscal", "notaFiscal", 180));
		columns.add(new CellConfig("Parcelas", "parcelas", 80));
		columns.add(new CellConfig("Valor total", "valorTotal", 100));
		columns.add(new CellConfig("Situação", "status", 100));
		columns.add(new CellConfig("Cód. Sol. Compra", "idSolicitacaoCompra", 110));
		
		return columns;
	}

	protected String[] getFieldsSearch() {
		return new String[] { "pf.nome", "pf.cpf" };
	}
	
	protected Dimension getTablePreferedSize() {
		return new Dimension(1000, 350);
	}
}
