/*
 * Search window for financial agreements in the current organization. It lets the user filter
 * them, view or cancel the selected one, and print a report. initComponents rebuilds the search
 * panel with the filter fields and adds a footer of actions. The superclass then uses
 * validaCampos, getQuery and getWhere to load rows, and getColumnsConfig and updateRenderers to
 * show them. The same filter fields feed both the SQL conditions and the report parameters. The
 * frame also serves as a document source: getIdsForDocumento hands over the selected rows.
 */
package financeiro.gui.pesquisa;

import base.docs.IFiltroDocumento;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.docs.IFrameDocumento;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UsuarioLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.reports.ReportGen;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.SaldoValorCellRenderer;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroVisualizarAcordoFinanceiro;
import financeiro.gui.lov.PagadorLov;
import financeiro.gui.lov.TipoAcordoFinanceiroLov;
import financeiro.gui.table.renderers.StatusAcordoFinanceiroCellRenderer;
import financeiro.manager.AcordoFinanceiroManager;
import financeiro.persistencia.tables.AcordoFinanceiro;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.combo.ComboCheckBox;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "consulta.acordo.financeiro")
public class FramePesquisaAcordoFinanceiro extends FramePesquisa implements IFrameDocumento {

	/**
	 * Payer filter; its getIdPerfil value is compared with af.id_perfil in the query and sent as
	 * P_ID_PERFIL to the report.
	 */
	protected PerfilLov lovPagador;
	/**
	 * Date range on the agreement date; a field left empty drops its bound from the query, but the
	 * report needs both.
	 */
	protected SQLData tfDataFim,tfDataInicio;
	
	/**
	 * Status checklist; getCommafiedSeletectedValues feeds both the SQL IN list and the P_STATUS
	 * report parameter.
	 */
	protected ComboCheckBox tfStatus;
	protected TipoAcordoFinanceiroLov tfTipoAcordoFinanceiro;
	protected UsuarioLov tfUsuarioAcordo;
    
	public FramePesquisaAcordoFinanceiro(Window owner, boolean modal) {
		super(owner, modal);
	}

	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("Gestão de Acordos Financeiros Realizados",
				"Favor informe os dados para consulta os acordos financeiros...", "acordo_30.png");
		
		// Clears whatever the superclass placed, so the grid below fully replaces it; tfSearch and
		// btBuscar are inherited components re-added here.
		panelSearch.removeAll();
		
		tfDataFim = new SQLData(this);
		tfDataInicio = new SQLData(this);
		lovPagador = new PerfilLov(this);
		tfStatus = new ComboCheckBox("af.status");
		tfStatus.setItens( "ATIVO,Ativos;CANCELADO,Cancelados; PENDENTE, Pendentes");
		tfTipoAcordoFinanceiro = new TipoAcordoFinanceiroLov(this);
		tfUsuarioAcordo = new UsuarioLov(this);
		
		tfSearch.setPreferredSize(180);
		tfTipoAcordoFinanceiro.setPreferredSize(180);
		tfUsuarioAcordo.setPreferredSize(180);
		
		tfTipoAcordoFinanceiro.hideEditButton();
		lovPagador.hideEditButton();
		
		// Two-row grid: text, payer, user and type in columns 0 to 3, then dates and status in
		// columns 4 to 7, with the search button in row 1 column 7.
		panelSearch.add(Label.with("Buscar:"), label().line(0).col(0));
		panelSearch.add(tfSearch, grid().line(0).col(1).fill());
		
		panelSearch.add(Label.with("Pagador:"), label().line(1).col(0));
		panelSearch.add(lovPagador, grid().line(1).col(1).fill());
		
		panelSearch.add(Label.with("Usuário:"), label().line(0).col(2));
		panelSearch.add(tfUsuarioAcordo, grid().line(0).col(3).fill());
		
		panelSearch.add(Label.with("Tipo:"), label().line(1).col(2));
		panelSearch.add(tfTipoAcordoFinanceiro, grid().line(1).col(3).fill());
		
		panelSearch.add(Label.with("Acordos de:"), label().line(0).col(4));
		panelSearch.add(tfDataInicio, grid().line(0).col(5).fill());
		
		panelSearch.add(Label.with("Até:"), label().line(0).col(6));
		panelSearch.add(tfDataFim, grid().line(0).col(7).fill());
		
		panelSearch.add(new Label("Situação:"), label().line(1).col(4));
		panelSearch.add(tfStatus, grid().line(1).col(5).fill());
		
		
		panelSearch.add(btBuscar, grid().line(1).col(7).west());
		// Takes today's Calendar, moves it to the first or last day of its month, and converts
		// through milliseconds into the Date the SQLData field accepts.
		tfDataInicio.setDate(new Date(DateUtil.withFirstDay(Calendar.getInstance()).getTimeInMillis()));
		tfDataFim.setDate(new Date(DateUtil.withLastDay(Calendar.getInstance()).getTimeInMillis()));

		Panel panelRodape = new Panel();
		final Botao btVisualizar = new Botao (this,"Visualizar Acordo",null, 'V', "visualizar.acordo.financeiro");

		btVisualizar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionVisualizarAcordo();
			}
		});
		
		// A Swing component has a single parent, so the later add to panelRodape moves this button
		// into the footer grid.
		panelSouth.add(btVisualizar);
		
		Botao btCancelar = new Botao (this,"Cancelar Acordo",null, 'C', "cancelar.acordo.financeiro");
		btCancelar.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Called with whatever single row is selected, possibly null; pesquisar runs right
				// after cancelarAcordo returns, whichever path it took, including a declined
				// confirmation.
				cancelarAcordo(FramePesquisaAcordoFinanceiro.this, (AcordoFinanceiro) table.getOnlySelectedItem());
				pesquisar();
			}
		});
		
		Botao emitirRelatorio = new Botao(this, "Emitir Relatório");
		emitirRelatorio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				emitirRelatorio();
			}
		});
		
		panelRodape.add(btVisualizar, grid().line(0).col(0).west());
		panelRodape.add(btCancelar, grid().line(0).col(1).west());
		panelRodape.add(emitirRelatorio, grid().line(0).col(2).west());
		panelRodape.add(btVoltar, grid().line(0).col(3).west());
		
		panelSouth.setVisible(true);
		panelSouth.add(panelRodape);
		
		// A double-click on a row clicks the view button, so it takes exactly the same path as
		// pressing it.
		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				btVisualizar.doClick();
			}
		});
	}

	/**
	 * Overridable hook for the view action; it passes only a single selected row, or null, to the
	 * static viewer.
	 */
	protected void actionVisualizarAcordo() {
		
		 visualizarAcordo(FramePesquisaAcordoFinanceiro.this, (AcordoFinanceiro) table.getOnlySelectedItem());
	}

	/**
	 * Requires both dates with start not after end, then turns the filters into string parameters
	 * for the agreements report.
	 */
	private void emitirRelatorio() {

		if (tfDataInicio.getValue() == null && tfDataFim.getValue() == null){
			MessagesDialog.informMessage(this, "Informe o intervalo de datas para emitir este relatório.");
			return;
		}
		
		if (tfDataInicio.getValue() == null && tfDataFim.getValue() != null) {
			MessagesDialog.informMessage(this, "Informe a Data de Início para emitir este relatório.");
			return;
		}

		if (tfDataInicio.getValue() != null && tfDataFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe a Data de Término para emitir este relatório.");
			return;
		}
		
		// Both dates are known to be non-null here, since the three checks above return on every
		// other combination.
		if (tfDataInicio.getValue().after(tfDataFim.getValue())){
			MessagesDialog.errorMessage("A Data de Início deve ser menor que a Data de Término.");
			return;
		}
		Map <String, Object> par = new HashMap<String, Object>();
		// Dates go to the report as zero-padded year-month-day text, unlike the query, which uses
		// getValueAsSQLFilter.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		

		// Payer and user are optional and their keys are added only when chosen; the type filter
		// is never passed to the report.
		if (lovPagador.getObject() != null) {
			par.put("P_ID_PERFIL", lovPagador.getObject().getIdPerfil().toString());			
		}

		if (tfUsuarioAcordo.getObject() != null) {
			par.put("P_ID_USUARIO_ACORDO", tfUsuarioAcordo.getObject().getIdUsuario().toString());			
		}

		par.put("P_STATUS", tfStatus.getCommafiedSeletectedValues());
		par.put("P_ID_ORG", Session.getOrganizacao().getIdOrg().toString());
		par.put("P_DATA_INICIO", format.format(tfDataInicio.getDate()));
		par.put("P_DATA_FIM", format.format(tfDataFim.getDate()));
		
		visualizaRelatorio(this, par,
				ReportGen.REL_ACORDOS_FINANCEIROS);

	}



	/**
	 * Static and taking any Window, so the check and the viewer frame do not depend on this search
	 * frame; a null agreement only shows a message.
	 */
	public static void visualizarAcordo(final Window window, AcordoFinanceiro af) {
		
		if (af == null) {
			MessagesDialog.informMessage(window, "Selecione um Acordo Financeiro");
			return;
		}
		
		GuiSecurity.show(window, new FrameCadastroVisualizarAcordoFinanceiro(window, false, af));		
	}

	
	/**
	 * Checks run in order: there must be a selection with an id, its status must not be CANCELADO,
	 * consolidado must not equal 1, and the user must confirm. Only then is excluirAcordo run
	 * inside a Loader, with the session user.
	 */
	public static void cancelarAcordo(final Window window,
			AcordoFinanceiro af) {
		if (af != null  && af.getIdAcordoFinanceiro() != null) {
			
			if (AcordoFinanceiro.CANCELADO.equals(af.getStatus())) {
				MessagesDialog.informMessage(window,
						"O Acordo selecionado já está cancelado." );
				return;
			}

			if (Validate.eq(af.getConsolidado(), 1)) {
				MessagesDialog.informMessage(window,
						"O Acordo selecionado está consolidado.");
				return;
			}

			if (!MessagesDialog.confirmMessageSimNao(window, "Cancelar",
					"Deseja realmente cancelar o acordo financeiro selecionado?")) {
				return;
			}
			Loader loader = new Loader(window) {
				@Override
				public void executaAtividade(Object obj) throws GuiException {

					// Exceptions are printed and shown in a dialog, not rethrown, so the caller
					// gets no sign that the cancellation failed.
					try {
						FramePesquisaAcordoFinanceiro.with(AcordoFinanceiroManager.class).excluirAcordo(
								af, Session.getUsuario());
					} catch (Exception e) {
						e.printStackTrace();
						MessagesDialog.showException(window, e);
					}

				}
				@Override
				public String getStringItem(Object obj, int index) {
					return "Cancelando o Acordo Financeiro...";
				}
				@Override
				public void finish() {
				}
			};
			loader.execute();
		} else {
			MessagesDialog.informMessage(window, "Selecione um Acordo Financeiro para ser cancelado");
		}

	}


	/**
	 * At least one of these is required: a payer, a user, a type, both dates, or a status index
	 * above 0. The dates start filled with the current month, so this check only fails when a date
	 * has been cleared.
	 */
	@Override
	protected boolean validaCampos() {
		// Superclass validation runs first; if it rejects the input, the filter check here is
		// skipped.
		if (!super.validaCampos()) {
			return false;
		}

		Boolean preencheuAlgumFiltro = false;

		if (lovPagador.getObject() != null || tfUsuarioAcordo.getObject() != null || tfTipoAcordoFinanceiro.getObject() != null) {
			preencheuAlgumFiltro = true;
		}
		
		if (tfDataInicio.getValue() != null && tfDataFim.getValue() != null) {
			preencheuAlgumFiltro = true;
		}
		
		if (tfStatus.getSelectedIndex() > 0) {
			preencheuAlgumFiltro = true;
		}

		if (!preencheuAlgumFiltro) {
			MessagesDialog.informMessage(this, "Atenção! Informe ao menos um parâmetro para realizar a consulta.");
			return false;
		}
		return preencheuAlgumFiltro;
	}

	/**
	 * Not called anywhere in this class.
	 */
	private boolean validarSelecao() {
		PagadorLov pag = (PagadorLov) table.getOnlySelectedItem();
		if (pag == null) {
			MessagesDialog.errorMessage("Selecione um Pagador."); 
			return false;
		}
		return true;
	}

	protected String getQuery() {
		return new AcordoFinanceiro().toSelect();
	}

	@Override
	protected String getWhere() {
		// Every fragment starts with AND so they can be chained; the organization filter is always
		// present, and the other filters are added only when their field holds a value.
		String where = " AND af.id_org = " + Session.getOrganizacao().getId_org();
		
		if (tfStatus != null &&
				!Validate.isEmpty(tfStatus.getWheres())) {
			where += " AND af.status in (" + tfStatus.getCommafiedSeletectedValues() + ") ";
		}

		if (lovPagador.getObject() != null) {
			where += " AND af.id_perfil = " + lovPagador.getObject().getIdPerfil();			
		}
		
		// Start and end are independent bounds compared on DATE(af.data_acordo), so the time of
		// day is ignored and both ends are inclusive.
		if (tfDataInicio.getValue() != null) {
			where += " AND DATE(af.data_acordo) >= '" + tfDataInicio.getValueAsSQLFilter() + "' ";
		}
		if (tfDataFim.getValue() != null) {
			where += " AND DATE(af.data_acordo) <= '" + tfDataFim.getValueAsSQLFilter() + "' ";
		}
				
		// Tipo and user filters use the taf and u aliases, which must be present in the SELECT
		// that getQuery builds.
		if (tfTipoAcordoFinanceiro.getObject() != null) {
			where += " AND taf.id_tipo_acordo_financeiro = " + tfTipoAcordoFinanceiro.getObject().getIdTipoAcordoFinanceiro();
		}

		if (tfUsuarioAcordo.getObject() != null) {
			where += " AND u.id_usuario = " + tfUsuarioAcordo.getObject().getIdUsuario();
		}
		
		where += getWhereUsuarioEmpresaCobranca();
		
		return where;
	}

	/**
	 * A row passes in two cases. The first is when the session user has no links in
	 * tb_usuario_empresa_cobranca, so an unlinked user sees every agreement. The second is when
	 * the agreement's payer is a debtor of one of the user's collection companies. For example, a
	 * user linked to one company sees only agreements whose id_perfil appears as id_pagador for
	 * that company.
	 */
	protected String getWhereUsuarioEmpresaCobranca() {
		return " and ((select count(x.id_usuario_empresa_cobranca) from tb_usuario_empresa_cobranca x where x.id_usuario = '" + Session.getUsuario().getIdUsuario() + "') = 0  or "
		+ "	af.id_perfil in ("
		+ "	select "
		+ "		ecd.id_pagador "
		+ "	from "
		+ "		tb_empresa_cobranca_devedor ecd "
		+ "			join tb_usuario_empresa_cobranca uec on uec.id_empresa_cobranca = ecd.id_empresa_cobranca "
		+ "	where "
		+ "		ecd.id_pagador = af.id_perfil  "
		+ "	and uec.id_usuario = '" + Session.getUsuario().getIdUsuario() + "'  ) ) ";
	}
	
	@Override
	protected Integer getLimit() {
		return null;
	}
	
	

	@Override
	protected Class<AcordoFinanceiro> getClasse() {
		return AcordoFinanceiro.class;
	}
	
	@Override
	public void updateRenderers() {

		// Copies the model's column headers so each renderer is set only when its column exists;
		// getColumn on a missing header is never reached.
		ArrayList<String> cols = new ArrayList<String>(0);
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));


		if (cols.contains("Status")) {
			table.getColumn("Status").setCellRenderer(new StatusAcordoFinanceiroCellRenderer());
		}

		if (cols.contains("Valor Conv.")) {
			table.getColumn("Valor Conv.").setCellRenderer(new SaldoValorCellRenderer());
		}

		if (cols.contains("Valor Desc.")) {
			table.getColumn("Valor Desc.").setCellRenderer(new SaldoValorCellRenderer());
		}

		if (cols.contains("Valor Enc.")) {
			table.getColumn("Valor Enc.").setCellRenderer(new SaldoValorCellRenderer());
		}

		if (cols.contains("Acréscimo Desc.")) {
			table.getColumn("Acréscimo Desc.").setCellRenderer(new SaldoValorCellRenderer());
		}

		if (cols.contains("Acréscimo Enc.")) {
			table.getColumn("Acréscimo Enc.").setCellRenderer(new SaldoValorCellRenderer());
		}

		if (cols.contains("Valor Final")) {
			table.getColumn("Valor Final").setCellRenderer(new SaldoValorCellRenderer());
		}

		if (cols.contains("Sub Total")) {
			table.getColumn("Sub Total").setCellRenderer(new SaldoValorCellRenderer());
		}

		if (cols.contains("Total")) {
			// Total uses the constructor with true, unlike the other money columns; Valor Entrada
			// and Valor de Protesto get no renderer and keep the table default.
			table.getColumn("Total").setCellRenderer(new SaldoValorCellRenderer(true));
		}

	}

	/**
	 * Each entry is header, property and width in pixels; the headers must match the strings in
	 * updateRenderers exactly for the renderers to apply.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 40));
		columns.add(new CellConfig("Código", "idAcordoFinanceiro", 80));
		columns.add(new CellConfig("Pagador", "_nome", 250));
		columns.add(new CellConfig("Data", "dataAcordo", 80));
		columns.add(new CellConfig("Motivo", "motivo", 250));
		columns.add(new CellConfig("Tipo (Opcional)", "_tipoAcordo", 120));
		columns.add(new CellConfig("Parcelas", "numeroParcelas", 60));
		columns.add(new CellConfig("Status", "status", 80));
		columns.add(new CellConfig("Usuário", "_usuarioAcordo", 80));
		columns.add(new CellConfig("Valor Entrada", "valorEntrada", 100));
		columns.add(new CellConfig("Valor Conv.", "valorConvenios", 100));
		columns.add(new CellConfig("Valor Desc.", "descontosCalculados", 100));
		columns.add(new CellConfig("Valor Enc.", "encargosCalculados", 100));
		columns.add(new CellConfig("Acréscimo Desc.", "acrescimoDesconto", 100));
		columns.add(new CellConfig("Acréscimo Enc.", "acrescimoEncargos", 100));
		columns.add(new CellConfig("Valor de Protesto", "valorProtesto", 115));
		columns.add(new CellConfig("Valor Final", "valorFinalAcordo", 100));
		columns.add(new CellConfig("Sub Total", "subTotal", 100));
		columns.add(new CellConfig("Total", "total", 100));
		return columns;
	}
	
	@Override
	protected String[] getFieldsSearch() {
		// Column expressions given to the superclass for the free-text search; the p and taf
		// aliases, like those in getWhere, come from the SELECT.
		return new String[] {"p.nome", "af.motivo", "taf.descricao", "af.id_acordo_financeiro"};
	}
	
	@Override
	protected Dimension getTablePreferedSize() {
		// Fixed table size of 950 by 250 pixels.
		return new Dimension(950, 250);
	}

	
	@Override
	public String getTipoDocumento() {
		// Document type key this frame reports through IFrameDocumento.
		return "ACORDO_FINANCEIRO";
	}
	
	@Override
	public JMenu getMenuDocumento() {
		// Reuses the "Documentos" menu of the menu bar when present
		Component[] components = this.getJMenuBar().getComponents();
		// Only top-level menus of the menu bar are checked, matched by their exact text; without a
		// match it falls back to the superclass menu.
		for (Component comp : components) {
			if (comp instanceof JMenu) {
				JMenu m = (JMenu)comp;
				if ("Documentos".equals(m.getText())) {
					return m;
				}
			}
		}		
		return super.getMenuDocumento();
	}
	
	/** IFrameDocumento **/
	@Override
	public ArrayList<IFiltroDocumento> getIdsForDocumento() {
		// Returns the table's selected rows as the documents' filters; with nothing selected, the
		// list comes from getSelectedItens unchanged.
		return this.table.getSelectedItens();
	}

}
