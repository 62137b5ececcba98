/*
 * Card payment search screen built on FramePesquisa. initComponents builds the filters: text,
 * profile, org, gateway, status checkboxes and a payment date interval. getQuery, getWhere,
 * getFieldsSearch and getOrderByDefault supply the SQL pieces, and validaCampos decides whether a
 * search may run. getColumnsConfig and updateRenderers shape the result table. Buttons act on the
 * selected rows, and the actions that change data (forcing confirmation, annulling) end by calling
 * pesquisar to reload the list. doNotificacaoFrame fills the profile filter from a notification
 * and searches. verificaPermissoes reads tfOrg, which initComponents creates, so it must run after
 * the components exist.
 */
package financeiro.gui.cadastros.cartao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.components.lov.PerfilLov;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.notificacao.INotificacaoFrame;
import base.persistencia.tables.notificacao.INotificacaoSistema;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;
import base.util.StringUtil;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.table.PagamentoCartaoStatusCellRenderer;
import financeiro.gui.lov.CartaoCreditoGatewayLov;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.cartao.PagamentoCartao;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import javax.swing.SwingUtilities;

import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateChangeInterval;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.engine.SQLUtil;
import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cartao.credito.controle.pagamentos")
public class FramePesquisaPagamentosCartaoCredito extends FramePesquisa implements INotificacaoFrame {

	/**
	 * Set once by verificaPermissoes. When false, tfOrg gets setState(false); when true,
	 * doNotificacaoFrame may clear the org filter.
	 */
	boolean visualizarTodasOrgs = false;

	protected DateChangeInterval tfDataPagamento;
	protected PerfilLov tfPerfil;
	protected ComboBoxOrg tfOrg;
	protected CartaoCreditoGatewayLov tfGateway;

	protected Botao btDadosCartao;
	protected Botao btFinanceiroIndividual;
	protected Botao btAnularPagamento;

	protected Panel panelStatus;

	protected Check tfAbortado;
	protected Check tfAnulado;
	protected Check tfAutorizado;
	protected Check tfConfirmado;
	protected Check tfNaoFinalizado;
	protected Check tfNegado;
	protected Check tfPendente;
	protected Check tfProgramado;
	protected Check tfReembolsado;
	protected Check tfCancelamento;
	
	protected Botao btForcarConfirmacao;


	public FramePesquisaPagamentosCartaoCredito(Window owner, boolean modal) {
		super(owner, modal);
		verificaPermissoes();

		// Queued on the event thread, so it runs after the constructor returns. At that point the
		// org combo is refreshed and set to the session's org.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tfOrg.refresh();
				tfOrg.setValue(Session.getOrganizacao().getId_org());
			}
		});
	}

	@Override
	public void initComponents() {
		super.initComponents();
		initTelaInfo("SWA.PAY - Cartão de Crédito - Controle de Pagamentos", "Pesquisa de Transações...", "controle_financeiro_50.png");

		// Stepping a month forward or back triggers btBuscar.doClick, so the list is searched
		// again on the new interval through the same path as pressing the button.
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
		tfDataPagamento.setLabelInicio("Pgto de:");
		tfGateway = new CartaoCreditoGatewayLov();

		tfOrg = new ComboBoxOrg(false);
		tfOrg.setSomenteOrgsGrupoUsuario(true);
		tfOrg.setWidth(120);

		tfPerfil = new PerfilLov();
		tfPerfil.setPreferredSize(250, 23);

		tfSearch.setPreferredSize(250, 25);

		btForcarConfirmacao = new Botao(this, "Forçar Confirmação", null, 'F', "cartao.credito.forcar.confirmacao");
		btForcarConfirmacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				forcarConfirmacao();
			}
		});
		panelSouth.add(btForcarConfirmacao);

		// The base text field and search button are taken out of panelSearch here and placed again
		// below, in the Filtros and Datas panels.
		panelSearch.remove(tfSearch);
		panelSearch.remove(btBuscar);

		Panel panelDatas = new Panel("Datas");
		panelDatas.add(tfDataPagamento, grid().line(0).col(0));
		panelDatas.add(btBuscar, grid().line(0).col(1));

		Panel panelFilters = new Panel("Filtros");
		panelFilters.add(Label.with("Busca:"), label().line(0).col(0));
		panelFilters.add(tfSearch, grid().line(0).col(1).fill());

		panelFilters.add(Label.with("Perfil:"), label().line(1).col(0));
		panelFilters.add(tfPerfil, grid().line(1).col(1).fill());

		panelFilters.add(Label.with("Org:"), label().line(2).col(0));
		panelFilters.add(tfOrg, grid().line(2).col(1).west().expandHorizontal().fill());

		panelFilters.add(Label.with("Gateway:"), label().line(3).col(0));
		panelFilters.add(tfGateway, grid().line(3).col(1).west().expandHorizontal().fill());

		panelStatus = new Panel("Status Pagamento");
		tfAbortado = new Check("Abortado");
		tfAnulado = new Check("Anulado");
		tfAutorizado = new Check("Autorizado");
		tfConfirmado = new Check("Confirmado");
		tfNaoFinalizado = new Check("Não Finalizado");
		tfNegado = new Check("Negado");
		tfPendente = new Check("Pendente");
		tfProgramado = new Check("Programado");
		tfReembolsado = new Check("Reembolsado");
		tfCancelamento = new Check("Cancelamento");

		panelStatus.add(tfPendente, grid().pos(0, 0).fill());
		panelStatus.add(tfAutorizado, grid().pos(0, 1).fill());
		panelStatus.add(tfConfirmado, grid().pos(0, 2).fill());
		panelStatus.add(tfProgramado, grid().pos(0, 3).fill());
		panelStatus.add(tfNaoFinalizado, grid().pos(0, 4).fill());

		panelStatus.add(tfAbortado, grid().pos(1, 0).fill());
		panelStatus.add(tfAnulado, grid().pos(1, 1).fill());
		panelStatus.add(tfNegado, grid().pos(1, 2).fill());
		panelStatus.add(tfReembolsado, grid().pos(1, 3).fill());
		panelStatus.add(tfCancelamento, grid().pos(1, 4).fill());

		// Six statuses start checked. Abortado, Anulado, Negado and Reembolsado start unchecked,
		// so getWhere leaves them out until the user ticks them.
		tfPendente.setSelected(true);
		tfAutorizado.setSelected(true);
		tfConfirmado.setSelected(true);
		tfProgramado.setSelected(true);
		tfNaoFinalizado.setSelected(true);
		tfCancelamento.setSelected(true);

		Panel north = new Panel();

		north.add(panelFilters, grid().pos(0, 0).height(2));
		north.add(panelStatus, grid().pos(0, 1));
		north.add(panelDatas, grid().pos(1, 1).expandHorizontal().fill());

		panelSearch.add(north, grid().line(3).col(1).width(8).west());

		// Adds a summed total for the valorPagamento column, shown under the "Valor" title.
		table.addTotalColumn("Valor", new TotalColumnSoma("valorPagamento"));

		// The listener reads btDadosCartao only when it fires, after the button is created below.
		// The double-click shortcut works only while that button is visible.
		table.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				if (btDadosCartao.isVisible()) {
					btDadosCartao.doClick();
				}
			}
		});

		// Componentes do South...
		btDadosCartao = new Botao(this, "Dados Cartão Crédito", "", 'a', "cartao.credito.dados.pagamentos");
		btDadosCartao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dadosCartaoCredito();
			}
		});
		panelSouth.add(btDadosCartao);

		btAnularPagamento = new Botao(this, "Anular Pagamentos", "", 'A', "cartao.credito.anular.pagamento");
		btAnularPagamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				anularPagamentos();
			}
		});
		panelSouth.add(btAnularPagamento);

		btFinanceiroIndividual = new Botao(this, "Finan. Individual", "", 'F', "cadastro.financeiro.pagador");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});
		panelSouth.add(btFinanceiroIndividual);

		panelSouth.setVisible(true);

	}

	/**
	 * Only selected payments whose status equals PagamentoCartao.AUTORIZADO are passed on; the
	 * rest are silently skipped. For example, with three rows selected and one AUTORIZADO, only
	 * that one is confirmed. The list is then searched again.
	 */
	private void forcarConfirmacao() {
		ArrayList<PagamentoCartao> selecionados = table.getSelectedItens();
		if (selecionados.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione os pagamentos para forçar a confirmação");
			return;
		}

		ArrayList<PagamentoCartao> aptos = new ArrayList<>();
		for (PagamentoCartao pp: selecionados) {
			if (PagamentoCartao.AUTORIZADO.equals(pp.getStatus())) {
				aptos.add(pp);
			}
		}
		if (aptos.isEmpty()) {
			MessagesDialog.informMessage(this, "Nenhum dos selecionados podem ser confirmados.");
			return;
		}

		for (PagamentoCartao pagamento: aptos) {
			FrameCadastroCartaoCreditoDadosPagamento.forcarConfirmacao(this, pagamento, Session.getUsuario(), false);
		}
		pesquisar();
	}



	/**
	 * Needs exactly one selected row from getOnlySelectedItem. The payer's Perfil is loaded by id.
	 * On a remote or persistence error the message is shown and nothing opens. A null lookup
	 * result returns without any message.
	 */
	protected void dadosCartaoCredito() {
		PagamentoCartao pag = (PagamentoCartao) table.getOnlySelectedItem();
		if (pag == null) {
			MessagesDialog.informMessage(this, "Nenhum registro selecionado.");
			return;
		}

		Perfil perfil = new Perfil();
		perfil.setIdPerfil(pag.get_idPerfil());

		try {
			perfil = with().findByPrimaryKey(perfil, Session.getUsuario());
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return;
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
			return;
		}

		if (perfil == null) {
			return;
		}

		FrameCadastroCartaoCreditoDadosPagamento fc = new FrameCadastroCartaoCreditoDadosPagamento(this, true, perfil);
		new FrameConfig(this, fc);
	}


	/**
	 * Both a RemoteException and a GenericException are printed and shown to the user. The
	 * list is searched again in every case, including after a failure.
	 */
	protected void anularPagamentos() {
		ArrayList<PagamentoCartao> pagamentos = table.getSelectedItens();
		if (pagamentos.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione um pagamento");
			return;
		}

		if (!MessagesDialog.confirmMessageSimNao(this, "Anular", "Deseja anular os pagamentos selecionados?")) {
			return;
		}

		try {
			with(CartaoCreditoManager.class).anularPagamentos(pagamentos, Session.getUsuario(), null);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}

		pesquisar();
	}

	/**
	 * The permission check result decides whether the org combo stays usable. Without the all-orgs
	 * permission, the user keeps the session org set in the constructor.
	 */
	private void verificaPermissoes() {
		visualizarTodasOrgs = PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.visualizar.todas.orgs");
		if (!visualizarTodasOrgs) {
			tfOrg.setState(false);
		}
	}

	protected String getQuery() {
		return new PagamentoCartao().toSelect();
	}

	/**
	 * Every fragment starts with " and ", so the result is meant to follow an existing condition.
	 * The status list opens with a fixed first entry, so the IN clause stays valid even when no
	 * checkbox is ticked. Checked statuses are added in the order of the if blocks. For example,
	 * Pendente plus Confirmado gives " and pag.status in ('-1','CONFIRMADO','PENDENTE') ".
	 * Profile, org and gateway ids are concatenated as numbers. Dates use the SQLUtil helpers on
	 * pag.data_pagamento.
	 */
	protected String getWhere() {
		String where = "";

		String whereStatus = " and pag.status in ('-1'";
		if (tfAbortado.isSelected()) {
			whereStatus += ",'ABORTADO'";
		}
		if (tfAnulado.isSelected()) {
			whereStatus += ",'ANULADO'";
		}
		if (tfAutorizado.isSelected()) {
			whereStatus += ",'AUTORIZADO'";
		}
		if (tfConfirmado.isSelected()) {
			whereStatus += ",'CONFIRMADO'";
		}
		if (tfNaoFinalizado.isSelected()) {
			whereStatus += ",'NAO_FINALIZADO'";
		}
		if (tfNegado.isSelected()) {
			whereStatus += ",'NEGADO'";
		}
		if (tfPendente.isSelected()) {
			whereStatus += ",'PENDENTE'";
		}
		if (tfProgramado.isSelected()) {
			whereStatus += ",'PROGRAMADO'";
		}
		if (tfReembolsado.isSelected()) {
			whereStatus += ",'REEMBOLSADO'";
		}
		if (tfCancelamento.isSelected()) {
			whereStatus += ",'CANCELAMENTO'";
		}

		whereStatus += ") ";

		where += whereStatus;

		if (tfPerfil.getObject() != null) {
			where += " and cart.id_perfil = " + tfPerfil.getObject().getIdPerfil() + " ";
		}

		if (tfOrg.getObject() != null) {
			where += " and pag.id_org = " + tfOrg.getObject().getId_org() + " ";
		}
		if (tfDataPagamento.getDataInicio() != null) {
			where += " and " + SQLUtil.toWhereDateMaior(" pag.data_pagamento ", tfDataPagamento.getDataInicio());
		}
		if (tfDataPagamento.getDataFim() != null) {
			where += " and " + SQLUtil.toWhereDateMenor(" pag.data_pagamento ", tfDataPagamento.getDataFim());
		}
		if (tfGateway.getObject() != null) {
			where += " and pag.id_gateway = " + tfGateway.getObject().getIdCartaoCreditoGateway() + " ";
		}

		return where;
	}

	/**
	 * A chosen profile returns true at once and skips both the date check and super.validaCampos.
	 * Otherwise both interval ends are required before the base validation runs.
	 */
	@Override
	protected boolean validaCampos() {
		// se informou o perfil valida sem datas
		if (tfPerfil.getObject() != null) {
			return true;
		}
		if (!(tfDataPagamento.getDataInicio() != null && tfDataPagamento.getDataFim() != null)) {
			MessagesDialog.informMessage(this, "Informe o intervalo de data de pagamento");
			return false;
		}
		return super.validaCampos();
	}

	protected PagamentoCartao newInstanceClass() {
		return new PagamentoCartao();
	}

	protected Integer getLimit() {
		return null;
	}

	protected Class getClasse() {
		return PagamentoCartao.class;
	}

	protected String getOrderByDefault() {
		return " order by pag.data_pagamento ";
	}

	/**
	 * The aliases pf, cart and pag used here and in getWhere must exist in the select built by
	 * PagamentoCartao.toSelect.
	 */
	protected String[] getFieldsSearch() {
		return new String[] {"pf.id_perfil", "pf.nome", "cart.numero_cartao", "pag.status", "pag.id_pagamento_cartao",
				"pag.retorno_falha"};
	}

	/**
	 * The titles "Status" and "Status Cartão" are the keys updateRenderers looks up. Renaming
	 * either one drops its renderer.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Pagador", "_nome", 150));
		columns.add(new CellConfig("Pagto", "dataPagamento", 100));
		columns.add(new CellConfig("Confirmação Pagto", "dataConfirmacao", 120));
		columns.add(new CellConfig("Valor", "valorPagamento", 100));
		columns.add(new CellConfig("Parcelas", "numeroParcelas", 80));
		columns.add(new CellConfig("Enc. Parcelamento", "valorEncargoParcelamento", 100));
		columns.add(new CellConfig("Status", "status", 100));
		columns.add(new CellConfig("Gateway", "_gateway", 120));
		columns.add(new CellConfig("Organização", "_organizacao", 120));
		columns.add(new CellConfig("ID", "idPagamentoCartao", 90));
		columns.add(new CellConfig("Cielo Tid", "cieloTid", 90));
		columns.add(new CellConfig("Nº. Comprovante", "numeroComprovante", 120));
		columns.add(new CellConfig("Mensagem de Sucesso", "retornoAutorizacao", 90));
		columns.add(new CellConfig("Mensagem de Erro", "retornoFalha", 200));

		columns.add(new CellConfig("Status Cartão", "_statusCartaoCredito", 110));

		columns.add(new CellConfig("Nr. Tentativas", "numeroTentativas", 80));
		columns.add(new CellConfig("Dt. Última Tentativa", "dataUltimaTentativa", 80));
		columns.add(new CellConfig("Msg. Erro Última Tentativa", "retornoFalhaUltimaTentativa", 200));
		
		columns.add(new CellConfig("Origem", "origem", 180));

		return columns;
	}

	public void updateFilters() {
	}

	@Override
	public void updateEditors() {
	}

	/**
	 * Each renderer is attached only if the model's column list contains that title.
	 */
	@Override
	public void updateRenderers() {
		super.updateRenderers();
		ArrayList<String> cols = new ArrayList<String>();
		cols.addAll(Arrays.asList(table.getModelBase().getColumns()));
		if (cols.contains("Status")) {
			table.addCellRenderer("Status", new PagamentoCartaoStatusCellRenderer());
		}
		if (cols.contains("Status Cartão")) {
			table.addCellRenderer("Status Cartão", new StatusCellRenderer());
		}
	}

	protected Dimension getTablePreferedSize() {
		return new Dimension(750, 300);
	}

	/**
	 * The Org is built from the row's id and name only, and FramePesquisaTransacao.validaOrgLogado
	 * may stop the action. The Perfil passed on carries just the row's id and name, unlike
	 * dadosCartaoCredito, which loads it first. This frame gets false as its second argument,
	 * where the card data frame gets true.
	 */
	public void financeiroIndividual() {
		PagamentoCartao tr = (PagamentoCartao) table.getOnlySelectedItem();
		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um pagamento");
			return;
		}

		Org org = new Org();
		org.setId_org(tr.getId_org());
		org.setDescricao(tr.get_organizacao());

		if (!FramePesquisaTransacao.validaOrgLogado(this, org)) {
			return;
		}

		Perfil p = new Perfil();
		p.setIdPerfil(tr.get_idPerfil());
		p.setNome(tr.get_nome());

		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
		new FrameConfig(this, fp);
	}

	/**
	 * The idPerfil parameter is parsed with Integer.parseInt outside the try, so a non-numeric
	 * value throws from here. Without that key, nothing happens. With a profile found, the filters
	 * are reset and the search runs; lookup failures are shown to the user.
	 */
	public void doNotificacaoFrame(INotificacaoSistema notificacao) {
		Integer idPerfil = null;
		Map<String, Object> parametros = StringUtil.convertParamsToMap(notificacao.getParameters());
		for (Map.Entry<String, Object> entry : parametros.entrySet()) {
			if (entry.getKey().equals("idPerfil")) {
				idPerfil = Integer.parseInt((String) entry.getValue());
			}
		}

		if (idPerfil != null) {
			try {
				Perfil perfil = new Perfil();
				perfil.setIdPerfil(idPerfil);
				perfil = with().findByPrimaryKey(perfil, Session.getUsuario());

				if (perfil != null) {
					tfPerfil.setObject(perfil);
					// With the all-orgs permission, the org is cleared so the payer's payments from
					// any org are listed. Because a profile is set, validaCampos accepts the search
					// without dates.
					if (visualizarTodasOrgs) {
						tfOrg.setValue(null);
					}

                    // Turns on the abort, annul, unfinished, denied, pending, refunded and
                    // cancellation statuses and turns off authorized and confirmed. Programado
                    // keeps whatever state it had.
                    tfAbortado.setValue(1);
                    tfAnulado.setValue(1);
                    tfNaoFinalizado.setValue(1);
                    tfNegado.setValue(1);
                    tfPendente.setValue(1);
                    tfReembolsado.setValue(1);
                    tfCancelamento.setValue(1);
                    
                    tfAutorizado.setValue(0);
                    tfConfirmado.setValue(0);

					pesquisar();
				}

			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}
		}
	}
}
