/*
 * Builds a Swing search screen over PIX payment records. The inherited search flow takes the base
 * select from getQuery, appends the clauses that getWhere builds from the filter widgets, orders
 * by newest creation, and fills the table that getColumnsConfig describes. initComponents builds
 * and lays out the filters, wires the south buttons and sets the creation range to the current
 * month, so a first search has a date range to satisfy validaCampos. The batch actions (payment
 * check, fee generation, receipt reprocessing) pass each selected record to PixGatewayManager
 * inside a Loader, then call pesquisar so the table shows the updated state.
 */
package financeiro.gui.cadastros.pix;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.components.lov.UsuarioLov;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.table.PixStatusCellRenderer;
import financeiro.gui.lov.PixGatewayLov;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.swa.pay.PixGatewayManager;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.pix.PixGateway;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "pix.consulta.registros")
public class FramePesquisaPixRegistros extends FramePesquisa {

	boolean visualizarTodasOrgs = false;

	/**
	 * Each of the three date ranges filters a different column: creation and payment dates of the
	 * PIX record, and the due date of its transaction. validaCampos needs at least one range with
	 * both ends set.
	 */
	protected DateChangeInterval tfDataCadastro;
	protected DateChangeInterval tfDataPagamento;
	protected DateChangeInterval tfDataVencimento;

	protected PerfilLov tfPerfil;
	/**
	 * Loses its state in verificaPermissoes when the user lacks the permission to see transactions
	 * of every org.
	 */
	protected ComboBoxOrg tfOrg;

	protected Combo tfStatus;
	/**
	 * The selected value "1" or "2" picks which inconsistency clause getWhere adds. The blank
	 * first entry adds no clause.
	 */
	protected Combo cbInconsistenciaPjBank;

	protected Botao btFinanceiroIndividual;
	protected Botao btVerificarPagamento;
	protected Botao btCancelarPedido;
	protected Botao btGerarTaxa;

	protected PixGatewayLov tfGateway;
	protected UsuarioLov tfUsuarioCriacao;

	/**
	 * verificaPermissoes runs right after the superclass constructor and touches tfOrg, so it
	 * relies on tfOrg already being built by initComponents by then.
	 */
	public FramePesquisaPixRegistros(Window parent, boolean visible) {
		super(parent, visible);
		verificaPermissoes();

		// Defers the org list refresh until the events already queued on the Swing event thread
		// have been handled.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tfOrg.refresh();
			}
		});
	}

	/**
	 * Adds an Opções menu whose single item opens the gateway response viewer for the selected
	 * row.
	 */
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this, jMenuBar1) {
			@Override
			public void constructMenu() {
				addMenu("Opções", 'O');
				addMenuItem("Mostrar dados retorno pagamento", null, new IAction(window, true) {
					@Override
					public void execute(Window w, Object param) {
						mostrarDadosRetornoConsulta();
					}
				});
			}
		};
	}

	@Override
	public void initComponents() {
		super.initComponents();

		this.initTelaInfo("SWA.PAY - Pix - Controle de Registros", "Registros PIX...", "controle_financeiro_50.png");

		// Month navigation is overridden on all three ranges so that stepping to the next or
		// previous month immediately re-runs the search through btBuscar.
		tfDataPagamento = new DateChangeInterval() {
			@Override
			public void nextMonth() {
				super.nextMonth();
				btBuscar.doClick();
			}

			@Override
			public void previousMonth() {
				super.previousMonth();
				btBuscar.doClick();
			}
		};

		tfDataPagamento.setLabelInicio("Pagamento de:");

		tfDataCadastro = new DateChangeInterval() {
			@Override
			public void nextMonth() {
				super.nextMonth();
				btBuscar.doClick();
			}

			@Override
			public void previousMonth() {
				super.previousMonth();
				btBuscar.doClick();
			}
		};
		tfDataCadastro.setLabelInicio("Cadastro de:");

		tfDataVencimento = new DateChangeInterval() {
			@Override
			public void nextMonth() {
				super.nextMonth();
				btBuscar.doClick();
			}

			@Override
			public void previousMonth() {
				super.previousMonth();
				btBuscar.doClick();
			}
		};

		tfDataVencimento.setLabelInicio("Vencimento de:");

		tfOrg = new ComboBoxOrg(false);
		tfOrg.setSomenteOrgsGrupoUsuario(true);
		tfOrg.setWidth(120);

		tfPerfil = new PerfilLov();

		tfGateway = new PixGatewayLov();
		tfUsuarioCriacao = new UsuarioLov();
		tfStatus = new Combo(
				"TODOS,TODOS;PAGO_PENDENTE,PAGO & PENDENTE;PENDENTE,PENDENTE;PAGO,PAGO;CANCELADO,CANCELADO");

		// resize fields
		tfPerfil.setPreferredSize(240);
		tfUsuarioCriacao.setPreferredSize(240);
		tfSearch.setPreferredSize(350, 23);
		tfGateway.setPreferredSize(350, 23);
		tfOrg.setPreferredSize(350, 23);

		tfPerfil.hideEditButton();

		// The search field and the search button are taken out of the inherited search panel and
		// placed again below, in the Filtros panel and the button panel.
		panelSearch.remove(tfSearch);
		panelSearch.remove(btBuscar);

		cbInconsistenciaPjBank = new Combo(", - ;1,Sim;2,Nao;");

		Panel panelButtons = new Panel();
		panelButtons.setBorder(BorderFactory.createEtchedBorder());
		panelButtons.add(btBuscar, grid().pos(0, 0).fill());
		panelButtons.add(btLimpar, grid().pos(1, 0).fill());
		panelButtons.add(btFiltros, grid().pos(2, 0).fill().north().expandVertical());

		Panel panelFilters = new Panel("Filtros");
		panelFilters.add(Label.with("Busca:"), label().line(0).col(0));
		panelFilters.add(tfSearch, grid().line(0).col(1).fill());
		panelFilters.add(panelButtons, grid().pos(0, 5).west().height(5).verticalFill());

		panelFilters.add(Label.with("Perfil:"), label().line(1).col(0));
		panelFilters.add(tfPerfil, grid().line(1).col(1).fill());

		panelFilters.add(Label.with("Gateway:"), label().line(2).col(0));
		panelFilters.add(tfGateway, grid().line(2).col(1).west().expandHorizontal().fill());

		panelFilters.add(Label.with("Status:"), label().line(3).col(0));
		panelFilters.add(tfStatus, grid().line(3).col(1).west().expandHorizontal().fill());

		panelFilters.add(tfDataCadastro, grid().line(0).col(2).east().width(3));
		panelFilters.add(tfDataPagamento, grid().line(1).col(2).east().width(3));
		panelFilters.add(tfDataVencimento, grid().line(2).col(2).east().width(3));

		panelFilters.add(Label.with("       Org:"), label().line(4).col(0));
		panelFilters.add(tfOrg, grid().line(4).col(1).west());

		Panel north = new Panel();
		north.add(panelFilters, grid().pos(0, 0).height(2));

		panelSearch.add(north, grid().line(3).col(1).width(8).west());

		// The total sums the "valor" property, which is the same property that the Valor column
		// shows in getColumnsConfig.
		table.addTotalColumn("Valor", new TotalColumnSoma("valor"));

		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
			}
		});

		// Looks the column up by its title, so the "Proc." title in getColumnsConfig must stay
		// identical.
		table.getColumn("Proc.").setCellRenderer(new BooleanCellRenderer());

		btFinanceiroIndividual = new Botao(this, "Finan. Individual", "", 'F',
				"cadastro.financeiro.pagador");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});

		btVerificarPagamento = new Botao(this, "Forçar Verificação", "", 'F',
				"pix.consulta.registros.forcar.verificacao");
		btVerificarPagamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				verificarPagamento();
			}
		});

		btCancelarPedido = new Botao(this, "Cancelar Pedido", "", 'F', "");
		btCancelarPedido.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelarPedido();
			}
		});

		btGerarTaxa = new Botao(this, "Gerar Transação Tarifa ", "", 'F',
				"pix.consulta.registros.gerar.tarifa");
		btGerarTaxa.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				gerarTaxa();
			}
		});

		// The reprocessing menu is built only for users with this permission, the same key that
		// initFilterPesquisa checks before it offers the inconsistency filter.
		if (PermissoesController.getInstance().validaPermissao(this,
				"boleto.gateway.processar.recebimentos.pjbank")) {
			JMenu menu = new JMenu("Opções");
			JMenuItem menuItem = new JMenuItem("Reprocessar recebimentos do PJBank");
			menuItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					actionProcessarPagtoPjBank();
				}
			});
			menu.add(menuItem);
			super.jMenuBar1.add(menu);
		}

		panelSouth.add(btFinanceiroIndividual);
		panelSouth.add(btVerificarPagamento);
		panelSouth.add(btGerarTaxa);

		panelSouth.setVisible(true);

		// Starts the creation range on the first and last day of the current month, so a complete
		// range already exists and validaCampos can pass without the user entering dates.
		tfDataCadastro.setDataInicio(getMesAtual(true));
		tfDataCadastro.setDataFim(getMesAtual(false));

		this.initFilterPesquisa();

	}

	/**
	 * Registers the extra filters shown under Filtros. The inconsistency combo appears only under
	 * the same permission that adds the reprocessing menu.
	 */
	protected void initFilterPesquisa() {
		addFilterPesquisa("Usuário de cadastro:", null, tfUsuarioCriacao, "Filtros");
		if (PermissoesController.getInstance().validaPermissao(this,
				"boleto.gateway.processar.recebimentos.pjbank")) {
			addFilterPesquisa("Inconsistência Processamento:", null, cbInconsistenciaPjBank, "Filtros");
		}
	}

	@Override
	public void limparCampos() {
		tfSearch.clear();
		tfUsuarioCriacao.clear();
		tfPerfil.clear();
		tfGateway.clear();
		tfStatus.clear();
		table.clear();
	}

	/**
	 * Returns the first or last day of the current month as an SQL date. For the end, the day is
	 * set to getActualMaximum, which gives 30 in April and 29 in a leap-year February. Any other
	 * value would make the end of the range overflow or fall short.
	 */
	protected Date getMesAtual(boolean inicio) {
		Calendar data = Calendar.getInstance();
		if (inicio) {
			data.set(Calendar.DATE, 1);
		} else {
			data.set(Calendar.DATE, data.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return DateUtil.getSQLDate(data.getTime());
	}

	private void verificaPermissoes() {

		if (!PermissoesController.getInstance().validaPermissao(this,
				"transacao.pesquisa.visualizar.todas.orgs")) {
			tfOrg.setState(false);
		}
	}

	@Override
	protected String getQuery() {
		return new PagamentoPixTransacao().toSelect();
	}

	@Override
	protected String getWhere() {
		String where = "";

		if (tfPerfil.getObject() != null) {
			where += " and p.id_perfil = " + tfPerfil.getObject().getIdPerfil() + " ";
		}
		if (tfGateway.getObject() != null) {
			where += " and ppt.id_pix_gateway = " + tfGateway.getObject().getIdPixGateway() + " ";
		}
		if (tfUsuarioCriacao.getObject() != null) {
			where += " and ppt.id_usuario_criacao = " + tfUsuarioCriacao.getObject().getIdUsuario() + " ";
		}
		// The org filter applies to the transaction table (alias t), not to the PIX record itself.
		if (tfOrg.getObject() != null) {
			where += " and t.id_org = " + tfOrg.getObject().getId_org() + " ";
		}

		if ((tfStatus.getValue() != null) && !tfStatus.getValue().equals("TODOS")) {
			if (tfStatus.getValue().equals("PAGO_PENDENTE")) {
				where += " and ppt.status_pedido in ('PAGO', 'PENDENTE') ";
			} else {
				where += " and ppt.status_pedido = '" + tfStatus.getValue() + "' ";
			}
		}

		if ((tfSearch.getValue() != null) && !tfSearch.getValue().isEmpty()) {
			// quotes are doubled so the search text stays inside the SQL literal
			String busca = tfSearch.getValue().replace("'", "''");
			where += " and (p.nome like '%" + busca + "%' or  ppt.order_id like '%"
					+ busca + "%' or ppt.pjbank_id_unico like '%" + busca + "%')";
		}

		// Each date filter wraps the column in date() and uses >= and <=, so both ends are
		// inclusive whatever the time of day. A range from the first to the last day of a month
		// covers the whole month.
		if (tfDataPagamento.getDataInicio() != null) {
			where += " and date(ppt.data_recebimento) >= '" + tfDataPagamento.getDataInicio() + "' ";
		}

		if (tfDataPagamento.getDataFim() != null) {
			where += " and date(ppt.data_recebimento) <= '" + tfDataPagamento.getDataFim() + "' ";
		}

		if (tfDataCadastro.getDataInicio() != null) {
			where += " and date(ppt.data_criacao) >= '" + tfDataCadastro.getDataInicio() + "' ";
		}

		if (tfDataCadastro.getDataFim() != null) {
			where += " and date(ppt.data_criacao) <= '" + tfDataCadastro.getDataFim() + "' ";
		}

		if (tfDataVencimento.getDataInicio() != null) {
			where += " and date(t.data_vencimento) >= '" + tfDataVencimento.getDataInicio() + "' ";
		}

		if (tfDataVencimento.getDataFim() != null) {
			where += " and date(t.data_vencimento) <= '" + tfDataVencimento.getDataFim() + "' ";
		}

		// coalesce treats a null flag as 1. Choosing "1" therefore matches rows flagged 1 and rows
		// with no flag, while "2" matches only rows explicitly set to 0.
		if ("2".equals(cbInconsistenciaPjBank.getValue())) {
			where += " and coalesce(ppt.inconsistencia_processada_pjbank, 1) = 0 ";
		} else if ("1".equals(cbInconsistenciaPjBank.getValue())) {
			where += " and coalesce(ppt.inconsistencia_processada_pjbank, 1) = 1 ";
		}

		return where;
	}

	@Override
	protected boolean validaCampos() {
		if (tfPerfil.getObject() != null) {
			return true;
		}

		if (((tfDataPagamento.getDataInicio() != null) && (tfDataPagamento.getDataFim() != null))
				|| ((tfDataCadastro.getDataInicio() != null) && (tfDataCadastro.getDataFim() != null))
				|| ((tfDataVencimento.getDataInicio() != null) && (tfDataVencimento.getDataFim() != null))) {
			return super.validaCampos();
		}

		MessagesDialog.informMessage(this, "Informe o intervalo de alguma das datas");
		return false;
	}

	@Override
	protected PagamentoPixTransacao newInstanceClass() {
		return new PagamentoPixTransacao();
	}

	@Override
	protected Integer getLimit() {
		return null;
	}

	@Override
	protected Class<PagamentoPixTransacao> getClasse() {
		return PagamentoPixTransacao.class;
	}

	@Override
	protected String getOrderByDefault() {
		// Shows the most recently created records first.
		String orderBy = " order by ppt.data_criacao desc ";

		return orderBy;
	}

	@Override
	protected String[] getFieldsSearch() {
		// Uses the same table aliases as getWhere, so they must match the select returned by
		// getQuery.
		return new String[] { "p.id_perfil", "p.nome", "t.id_transacao", "ppt.order_id", "ppt.pjbank_id_unico" };
	}

	@Override
	public ArrayList<CellConfig> getColumnsConfig() {
		// The titles Valor, Status and Proc. are looked up by name in initComponents and
		// updateRenderers, so renaming one breaks its total or its renderer.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);

		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Pagador", "_pagador", 200));
		columns.add(new CellConfig("Valor", "valor", 100));
		columns.add(new CellConfig("Status", "statusPedido", 100));
		columns.add(new CellConfig("Dt. Cadastro", "data_criacao", 100));
		columns.add(new CellConfig("Dt. Vencimento", "_dataVencimento", 100));
		columns.add(new CellConfig("Dt. Pagamento", "dataRecebimento", 100));
		columns.add(new CellConfig("Gateway", "_gateway", 150));
		columns.add(new CellConfig("Cód. Transação", "idTransacao", 120));
		columns.add(new CellConfig("Cód. Trans. Rec.", "idTransacaoRecebimento", 120));
		columns.add(new CellConfig("Valor Tarifa", "valorTarifa", 100));
		columns.add(new CellConfig("Proc.", "taxaProcessada", 60));
		columns.add(new CellConfig("Cód. Transação Tarifa.", "idTransacaoTaxa", 60));
		columns.add(new CellConfig("OrderId", "order_id", 180));
		columns.add(new CellConfig("ID", "idPagamentoPixTransacao", 90));
		columns.add(new CellConfig("Usuário de Cadastro", "_usuarioCadastro", 150));
		return columns;
	}

	@Override
	public void updateFilters() {

	}

	@Override
	public void updateEditors() {
	}

	@Override
	public void updateRenderers() {
		// Colours the Status column by order status. The column is found by the title given in
		// getColumnsConfig.
		table.addCellRenderer("Status", new PixStatusCellRenderer());
	}

	@Override
	protected Dimension getTablePreferedSize() {
		return new Dimension(1000, 300);
	}

	/**
	 * Needs a single selected row. It loads the row's org by primary key and lets
	 * FramePesquisaTransacao.validaOrgLogado refuse access before it opens the payer's financial
	 * screen.
	 */
	public void financeiroIndividual() {
		PagamentoPixTransacao tr = table.getOnlySelectedItem();
		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um registro");
			return;
		}
		try {

			Org org = new Org();
			org.setId_org(tr.getId_org());

			org = with().findByPrimaryKey(org, Session.getUsuario());

			if (!FramePesquisaTransacao.validaOrgLogado(this, org)) {
				return;
			}

			// Builds the profile only from the payer id and name carried by the row, without
			// loading it from the database.
			Perfil p = new Perfil();
			p.setIdPerfil(tr.get_idPagador());
			p.setNome(tr.get_pagador());

			FrameCadastroFinanceiroPagador fp = getInstanceFramePagador(p);
			new FrameConfig(this, fp);

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

	}

	/**
	 * Protected so a subclass can open a different payer screen for the same profile.
	 */
	protected FrameCadastroFinanceiroPagador getInstanceFramePagador(Perfil p) {
		return new FrameCadastroFinanceiroPagador(this, false, p);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void mostrarDadosRetornoConsulta() {

		PagamentoPixTransacao pgto = table.getOnlySelectedItem();
		if (pgto == null) {
			MessagesDialog.informMessage(this, "Selecione um registro.");
			return;
		}

		try {
			String jsonObject = (with(PixGatewayManager.class)).obterObjetoRespostaIntegradora(pgto, Session.getUsuario());
			if (Validate.isNullOrEmpty(jsonObject)) {
				MessagesDialog.informMessage(this, "Este gateway de pagamento não possui os dados de consulta disponível");
				return;
			}

			FrameConsultaJsonVerificacaoPgtoPix frame = new FrameConsultaJsonVerificacaoPgtoPix(this, jsonObject);
			new FrameConfig(this, frame);

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
	}



	/**
	 * Checks each selected record against the gateway through verificarSituacao. There is no
	 * status filter, so every selected row is sent, including rows that are already paid or
	 * cancelled.
	 */
	public void verificarPagamento() {


		ArrayList<PagamentoPixTransacao> selecionados = table.getSelectedItens();

		if (selecionados.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione os registros que deseja verificar.");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação",
				"Esta ação irá verificar a situação de pagamento do PIX diretamente com a plataforma bancária do gateway.\n\nEsta operação poderá demorar um certo tempo.\n\nDeseja continuar?")) {
			return;
		}

		Loader loader = new Loader<PagamentoPixTransacao>(this, selecionados) {

			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void executaAtividade(Object obj) throws GuiException {
				// Each record's exception is caught and shown here, so it never propagates out of
				// executaAtividade to the Loader.
				try {

					PagamentoPixTransacao tr = (PagamentoPixTransacao) obj;

					(with(PixGatewayManager.class)).verificarSituacao(tr, true, Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaPixRegistros.this.window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				// With five records selected, the third shows "Verificando (3/5)...".
				return "Verificando (" + (index + 1) + "/" + selecionados.size() + ")...";
			}

			@Override
			public void finish() {
				// Re-runs the search once the Loader finishes, so the table shows any status the
				// gateway updated.
				pesquisar();
			}
		};

		loader.permiteCancelar(false);

		loader.execute();

	}

	public void cancelarPedido() {
		PagamentoPixTransacao tr = table.getOnlySelectedItem();
		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um registro");
			return;
		}

		pesquisar();

	}

	/**
	 * Generates a payable fee entry only for eligible payments. A row is eligible when its status
	 * is PAGO, its taxaProcessada flag equals 0 and it has no fee transaction yet.
	 */
	public void gerarTaxa() {
		ArrayList<PagamentoPixTransacao> pagamentos = table.getSelectedItens();
		if (pagamentos.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione os pagamentos para gerar a tarifa");
			return;
		}

		// Captured by the Loader below, both as the work list and as the total in its progress
		// text.
		final ArrayList<PagamentoPixTransacao> aptas = new ArrayList<PagamentoPixTransacao>(0);

		// Example: selecting one PAGO row with no fee, one PENDENTE row and one PAGO row that
		// already has idTransacaoTaxa sends only the first row to the Loader.
		for (PagamentoPixTransacao x : pagamentos) {
			if (PagamentoPixTransacao.PAGO.equals(x.getStatusPedido()) && Validate.eq(x.getTaxaProcessada(), 0) && (x.getIdTransacaoTaxa() == null)) {
				aptas.add(x);
			}
		}

		if (aptas.isEmpty()) {
			MessagesDialog.informMessage(this, "Nenhum dos pagamentos selecionados permite a geração das tarifas");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Confirmação", "Deseja gerar o contas a pagar para os pagamentos selecionados?")) {
			return;
		}

		Loader loader = new Loader<PagamentoPixTransacao>(this, aptas) {

			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void executaAtividade(Object obj) throws GuiException {
				try {

					PagamentoPixTransacao ppt = (PagamentoPixTransacao) obj;

					// Loads the full gateway record by the payment's gateway id, because
					// gerarTarifaContaPagar receives the gateway together with the payment.
					PixGateway gateway = new PixGateway();
					gateway.setIdPixGateway(ppt.getIdPixGateway());
					gateway = FramePesquisa.with().findByPrimaryKey(gateway, Session.getUsuario());

					(with(PixGatewayManager.class)).gerarTarifaContaPagar(gateway, ppt, Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaPixRegistros.this.window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando tarifas (" + (index + 1) + "/" + aptas.size() + ")...";
			}

			@Override
			public void finish() {
				pesquisar();
			}
		};

		loader.permiteCancelar(false);

		loader.execute();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void actionProcessarPagtoPjBank() {

		ArrayList<PagamentoPixTransacao> pagamentosPix = table.getSelectedItens();
		if (pagamentosPix.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione os registros de PIX do PJBank para reprocessar");
			return;
		}

		Loader loader = new Loader<PagamentoPixTransacao>(this, pagamentosPix) {

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					PagamentoPixTransacao pix = (PagamentoPixTransacao) obj;

					(with(PixGatewayManager.class)).ajustarRecebimentosPjBank(pix, Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FramePesquisaPixRegistros.this.window, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Processando Recebimentos (" + (index + 1) + "/" + pagamentosPix.size() + ")...";
			}

			@Override
			public void finish() {
				// Refreshes the table after reprocessing so that adjusted receipts and flags
				// become visible.
				pesquisar();
			}
		};

		loader.permiteCancelar(false);

		loader.execute();
	}

}
