/*
 * Builds a search screen that lists payment-gateway account statement movements for a date range.
 * The user filters them by gateway, movement type, origin and whether a payer is identified. The
 * base search frame calls the hooks here: getQuery, getWhere and getOrderByDefault build the SQL,
 * getColumnsConfig defines the grid, and validaCampos gates each search. Choosing a gateway queues
 * a balance lookup on the Swing event queue. Reimporting the statement and identifying payers run
 * through a Loader, and each ends by calling pesquisar() to reload the grid.
 */
package financeiro.gui.cadastros.pix;

import base.gui.Botao;
import base.gui.actions.IAction;
import base.gui.annotation.Permissao;
import base.gui.menu.personalizado.AbstractMenuPersonalizado;
import base.gui.pesquisa.FramePesquisa;
import base.gui.security.PermissoesController;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Org;
import base.security.Session;

import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.table.PixStatusCellRenderer;
import financeiro.gui.lov.BoletoGatewayLov;
import financeiro.gui.pesquisa.FramePesquisaTransacao;
import financeiro.manager.swa.pay.PayExtratoContaManager;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.pix.PagamentoPixTransacao;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.components.text.MoneyTextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.MessagesDialog;

@Permissao(type = "FORM", value = "swa.pay.pesquisa.extrato.conta")
public class FramePesquisaPayExtratoConta extends FramePesquisa {
	
	protected SQLData tfDataMovimentoInicio;
	
	protected SQLData tfDataMovimentoFim;
	
	protected Combo tfOrdem;
	
	protected Combo tfTipoMovimento;
	
	protected Combo tfOrigemMovimento;
	
	protected Combo tfIdentificacaoPagador;
	
	protected Botao btFinanceiroIndividual;
	
	protected Botao btIdentificarPagador;
	
	protected BoletoGatewayLov tfGateway;
	
	protected MoneyTextField tfSaldoAtual;
	
	/**
	 * The date fields are used right after super(), so they must already exist by then; only
	 * initComponents creates them. The default range runs from the first to the last day of the
	 * current month.
	 */
	public FramePesquisaPayExtratoConta(Window window, boolean modal) {
		super(window, modal);
		
		verificaPermissoes();
		
		tfDataMovimentoInicio.setValue(DateUtil.getSQLDate(DateUtil.withFirstDay(Calendar.getInstance())));
		tfDataMovimentoFim.setValue(DateUtil.getSQLDate(DateUtil.withLastDay(Calendar.getInstance())));
	}
	
	public IMenuPersonalizado getConstrutorMenu() {
		return new AbstractMenuPersonalizado(this, jMenuBar1) {
			public void constructMenu() {
				addMenu("Opções", 'O');
				// Runs the reimport through the options menu; all checks and confirmation happen
				// inside actionReimportarExtrato.
				addMenuItem("Reimportar extrato", "swa.pay.pesquisa.extrato.conta.reimportar.extrato", new IAction(window, true) {
					public void execute(Window window, Object objeto) {
						actionReimportarExtrato();
					}
				});
			}
		};
	}
	
	/**
	 * Needs a gateway but does not call validaCampos, so the dates are passed exactly as they
	 * stand in the fields. Nothing is sent until the user confirms the dialog.
	 */
	private void actionReimportarExtrato() {
		
		BoletoGateway bg = tfGateway.getObject();
		
		if (bg == null) {
			MessagesDialog.informMessage(this, "Selecione um gateway de pagamento");
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, 
				"Confirmação", "Deseja reimportar o extrato bancário para esta data de movimento e gateway selecionados ?\n" +
				"Esta operação poderá demorar um certo tempo.")) {
			return;
		}
		
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				// Failures are caught here and shown, so they never leave as GuiException; finish
				// still reloads the grid afterwards.
				try {
					with(PayExtratoContaManager.class).reimportarExtratoBancario(bg, 
							tfDataMovimentoInicio.getSQLDate(), tfDataMovimentoFim.getSQLDate(), Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Reimportando extrato...";
			}
			@Override
			public void finish() {
				pesquisar();
			}
		};
		// Cancelling is turned off, so the grid is only reloaded once the reimport has finished.
		loader.permiteCancelar(false);
		loader.execute();
		
	}
	
	/**
	 * Clears the balance before the lookup. A gateway with no id, a null result or an exception
	 * therefore leaves the field empty rather than showing the previous gateway's balance.
	 */
	private void consultarSaldoAtualGateway() {
		
		final BoletoGateway bg = tfGateway.getObject();
		tfSaldoAtual.setValue(null);
		
		if (bg == null || bg.getIdBoletoGateway() == null)
			return;
		
		// invokeLater defers the call until the current selection event has been handled. The
		// remote call itself still runs on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					Double saldo = with(PayManager.class).consultarSaldoAtual(bg, Session.getUsuario());
					if (saldo != null)
						tfSaldoAtual.setValue(saldo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	@Override
	public void initComponents() {
		super.initComponents();
		
		initTelaInfo("SWA.PAY - Extrato movimentações", "Movimentações...", "controle_financeiro_50.png");
		
		tfDataMovimentoInicio = new SQLData();
		tfDataMovimentoFim = new SQLData();
		// Runs the base selection handling first, then refreshes the balance, so every gateway
		// choice updates the balance field.
		tfGateway = new BoletoGatewayLov(this) {
			@Override
			public void eventSelection(Object objeto) {
				super.eventSelection(objeto);
				consultarSaldoAtualGateway();
			}
		};
		// Each entry is "value,label;". getOrderByDefault checks the value part, so new options
		// need a matching branch there.
		tfOrdem = new Combo("IMP,Ordem de importação;"
				+ "GATEWAY_DATA,Por Gateway e data de movimento;"
				+ "DATA,Data do movimento;"
				+ "TIPO,Tipo do Movimento;"
				+ "VALOR,Valor do movimento;");
		tfTipoMovimento = new Combo(",-Todos-;"
				+ "PAGAMENTO,Pagamentos;"
				+ "RECEBIMENTO_TAXA,Taxas;"
				+ "TRANSFERENCIA,Transferências;"
				+ "OUTROS,Outros tipos;");
		tfOrigemMovimento = new Combo(",-Todos-;"
				+ "PIX,Pagamentos por PIX;"
				+ "CARTAO_CREDITO,Pagamentos por Cartão;"
				+ "BOLETO,Pagamentos por Boleto;");
		tfIdentificacaoPagador = new Combo(",-Todos-;"
				+ "IDENTIFICADO,Identificados;"
				+ "NAO_IDENTIFICADO,Não identificados;");
		tfSaldoAtual = new MoneyTextField();
		// Display only; the field is filled only by consultarSaldoAtualGateway.
		tfSaldoAtual.bloquearEdicao();
		
		tfSearch.setPreferredSize(320);
		tfGateway.setPreferredSize(300);
		tfSaldoAtual.setPreferredSize(150);
		tfDataMovimentoInicio.setPreferredSize(120);
		tfDataMovimentoFim.setPreferredSize(120);
		
		// Must run after every field above is built, because it places them in the grid.
		drawPanelPesquisa();
		
		table.addTotalColumn("Valor Movimento", new TotalColumnSoma("valorMovimento"));
		
		/**
		 * Opçoes adicionais
		 */
		btFinanceiroIndividual = new Botao(this, "Finan. Individual", "", 'F', "cadastro.financeiro.pagador");
		btFinanceiroIndividual.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				financeiroIndividual();
			}
		});
		
		/**
		 * Opções de realizar operações
		 */
		btIdentificarPagador = new Botao(this, "Identificar Pagador", "", 'I', "swa.pay.pesquisa.extrato.conta.identificar.pagador");
		btIdentificarPagador.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				identificarPagador();
			}
		});
		
		panelSouth.add(btFinanceiroIndividual);
		panelSouth.add(btIdentificarPagador);
		panelSouth.setVisible(true);
		
		/**
		 * Adiciona somatórios de campos
		 */
		table.addTotalColumn("Valor PIX", new TotalColumnSoma("_valorPix"));
		table.addTotalColumn("Valor Cartão", new TotalColumnSoma("_valorCartaoCredito"));
		table.addTotalColumn("Valor Boleto", new TotalColumnSoma("_valorBoleto"));
		table.addTotalColumn("Valor Taxa PIX", new TotalColumnSoma("_valorTaxaPix"));
		table.addTotalColumn("Valor Taxa Cartão", new TotalColumnSoma("_valorTaxaCartaoCredito"));
		table.addTotalColumn("Valor Taxa Boleto", new TotalColumnSoma("_valorTaxaBoleto"));
		table.addTotalColumn("Valor Movimento", new TotalColumnSoma("valorMovimento"));
		
	}
	
	/**
	 * Método para desenhar painel de pesquisa
	 */
	protected void drawPanelPesquisa() {
		// Removes the base frame's own layout of these controls so they can be added again into
		// this frame's three-row grid.
		panelSearch.remove(tfSearch);
		panelSearch.remove(btBuscar);
		panelSearch.remove(btFiltros);

		int line = 0;
		
		// Each row pairs a label with a control across grid columns 0 to 7; the search box and the
		// type combo span columns 1 to 3.
		panelSearch.add(Label.with("Busca:"), label().pos(line, 0));
		panelSearch.add(tfSearch, grid().pos(line, 1).west().width(3));
		
		panelSearch.add(Label.with("Gateway:"), label().pos(line, 4));
		panelSearch.add(tfGateway, grid().pos(line, 5).west());
		
		panelSearch.add(Label.bold("Saldo Atual:"), label().pos(line, 6));
		panelSearch.add(tfSaldoAtual, grid().pos(line, 7).west());
		
		line++;
		
		panelSearch.add(Label.with("Movimentos de:"), label().pos(line, 0));
		panelSearch.add(tfDataMovimentoInicio, grid().pos(line, 1).west());
		panelSearch.add(Label.with("até:"), label().pos(line, 2));
		panelSearch.add(tfDataMovimentoFim, grid().pos(line, 3).west());
		
		panelSearch.add(Label.with("Ordenação:"), label().pos(line, 4));
		panelSearch.add(tfOrdem, grid().pos(line, 5).west().fill());
		
		panelSearch.add(Label.bold("Pagadores:"), label().pos(line, 6));
		panelSearch.add(tfIdentificacaoPagador, grid().pos(line, 7).west().fill());
		
		line++;
		
		panelSearch.add(Label.with("Tipo Movimento:"), label().pos(line, 0));
		panelSearch.add(tfTipoMovimento, grid().pos(line, 1).west().width(3).fill());
		
		panelSearch.add(Label.with("Origem:"), label().pos(line, 4));
		panelSearch.add(tfOrigemMovimento, grid().pos(line, 5).west().fill());
		
		panelSearch.add(btBuscar, grid().pos(line, 7).west().fill());
		
		line++;
		
		Panel painel = new Panel();
		painel.setPreferredSize(170, 20);
		panelSearch.add(painel, grid().line(1).col(5));

	}
	
	/**
	 * Works on every selected row. The Loader calls executaAtividade once per item and passes its
	 * zero-based index.
	 */
	private void identificarPagador() {
		
		final ArrayList<PayExtratoConta> movimentacoes = table.getSelectedItens();
		
		if (movimentacoes.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione algum registro");
			return;
		}
		
		Loader loader = new Loader(this, movimentacoes) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					// Exceptions are caught separately for each item and shown in a dialog.
					PayExtratoConta ec = (PayExtratoConta)obj;
					with(PayExtratoContaManager.class).identificarMovimentacao(ec, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				// The index is zero-based, so the second of five rows shows "Identificando
				// (2/5)...".
				return "Identificando (" + (index + 1) + "/" + movimentacoes.size() + ")..."; 
			}
			@Override
			public void finish() {
				pesquisar();
			}
		};
		loader.permiteCancelar(false);
		loader.execute();
		
	}
	
	/**
	 * Returns the first day of the current month, or its last day using getActualMaximum. For
	 * example, the end case gives day 30 in a 30-day month and day 31 in a 31-day month.
	 */
	protected Date getMesAtual(boolean inicio) {
		Calendar data = Calendar.getInstance();
		if (inicio) {
			data.set(Calendar.DAY_OF_MONTH, 1);
		} else {
			data.set(Calendar.DAY_OF_MONTH, data.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return DateUtil.getSQLDate(data.getTime());
	}
	
	private void verificaPermissoes() {

		// Users without permission to view all orgs get the org control disabled.
		if (!PermissoesController.getInstance().validaPermissao(this, "transacao.pesquisa.visualizar.todas.orgs")) {
			tfOrg.setState(false);
		}
		
	}
	
	/**
	 * getWhere, getOrderByDefault and getFieldsSearch use the aliases pec, bg and p, which must
	 * match this select.
	 */
	protected String getQuery() {
		return new PayExtratoConta().toSelect();
	}
	
	/**
	 * Every clause starts with " and ", so the result can be appended after the base conditions.
	 * Values are written straight into the SQL text: the gateway id as a number, and the dates and
	 * type as quoted literals.
	 */
	protected String getWhere() {
		String where = "";
		
		if (tfGateway.getObject() != null) {
			where += " and pec.id_boleto_gateway = " + tfGateway.getObject().getIdBoletoGateway() + " ";
		}
		
		if (tfDataMovimentoInicio.getValue() != null)
			where += " and pec.data_movimento >= '" + tfDataMovimentoInicio.getValue() + "' ";
		if (tfDataMovimentoFim.getValue() != null)
			where += " and pec.data_movimento <= '" + tfDataMovimentoFim.getValue() + "' ";
		if (!"".equals(tfTipoMovimento.getValue()))
			where += " and pec.tipo_movimento = '" + tfTipoMovimento.getValue() + "' ";
		
		if ("PIX".equals(tfOrigemMovimento.getValue())) {
			where += " and pec.id_pagamento_pix_transacao is not null ";
		} else if ("CARTAO_CREDITO".equals(tfOrigemMovimento.getValue())) {
			where += " and pec.id_pagamento_cartao is not null ";
		} else if ("BOLETO".equals(tfOrigemMovimento.getValue())) {
			where += " and pec.id_boleto_registro is not null ";
		}
		
		// A movement counts as identified when pec.id_pagador holds a value.
		if ("IDENTIFICADO".equals(tfIdentificacaoPagador.getValue())) {
			where += " and pec.id_pagador is not null ";
		} else if ("NAO_IDENTIFICADO".equals(tfIdentificacaoPagador.getValue())) {
			where += " and pec.id_pagador is null ";
		}
		
		return where;
		
	}
	
	@Override
	protected boolean validaCampos() {
		// Both ends of the range are required before the base validation runs. This keeps searches
		// from returning unbounded date ranges.
		if (tfDataMovimentoInicio.getValue() == null || tfDataMovimentoFim.getValue() == null) {
			MessagesDialog.informMessage(this, "Informe o intervalo de alguma das datas");
			return false;
		}
		return super.validaCampos();
	}
	
	protected PagamentoPixTransacao newInstanceClass() {
		return new PagamentoPixTransacao();
	}

	protected Integer getLimit() {
		return null;
	}

	protected Class<PayExtratoConta> getClasse() {
		return PayExtratoConta.class;
	}

	/**
	 * Falls back to movement date when no branch matches. For example, IMP sorts by gateway id and
	 * then by id_pay_extrato_cobranca, which keeps each gateway's rows in import order.
	 */
	protected String getOrderByDefault() {
		String orderBy = " order by pec.data_movimento asc ";
	
		if ("DATA".equals(tfOrdem.getValue())) {
			orderBy = " order by pec.data_movimento asc ";
		} else if ("TIPO".equals(tfOrdem.getValue())) {
			orderBy = " order by pec.tipo_movimento asc ";
		} else if ("VALOR".equals(tfOrdem.getValue())) {
			orderBy = " order by pec.valor_movimento asc ";
		} else if ("GATEWAY_DATA".equals(tfOrdem.getValue())) {
			orderBy = " order by bg.descricao asc, pec.data_movimento asc, pec.tipo_movimento asc ";
		} else if ("IMP".equals(tfOrdem.getValue())) {
			orderBy = " order by bg.id_boleto_gateway asc, pec.id_pay_extrato_cobranca asc ";
		}
		
		return orderBy;
	}

	/**
	 * Column names from the p and pec aliases.
	 */
	protected String[] getFieldsSearch() {
		return new String[] {
				"p.id_perfil", "p.nome", "pec.descricao_movimento", "pec.asaas_type"			
				};
	}

	/**
	 * The second argument is the entity property shown. The underscore-prefixed names must match
	 * the keys given to TotalColumnSoma in initComponents, or those totals and columns will not
	 * line up.
	 */
	public ArrayList<CellConfig> getColumnsConfig() {
		
		ArrayList<CellConfig> columns = new ArrayList<>(0);
		
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Pagador", "_pagador", 200));
		columns.add(new CellConfig("Dt. Movimento", "dataMovimento", 120));
		columns.add(new CellConfig("Tipo", "tipoMovimento", 140));
		columns.add(new CellConfig("PAY - Descrição Movimento", "descricaoMovimento", 300));
		columns.add(new CellConfig("Valor Movimento", "valorMovimento", 120));
		columns.add(new CellConfig("Valor PIX", "_valorPix", 120));
		columns.add(new CellConfig("Valor Cartão", "_valorCartaoCredito", 120));
		columns.add(new CellConfig("Valor Boleto", "_valorBoleto", 120));
		columns.add(new CellConfig("Valor Taxa PIX", "_valorTaxaPix", 120));
		columns.add(new CellConfig("Valor Taxa Cartão", "_valorTaxaCartaoCredito", 120));
		columns.add(new CellConfig("Valor Taxa Boleto", "_valorTaxaBoleto", 120));
		columns.add(new CellConfig("Cód. Transação", "idTransacao", 120));
		columns.add(new CellConfig("Cód. Boleto Registro", "idBoletoRegistro", 120));
		columns.add(new CellConfig("Cód. Trans. Rec.", "idTransacaoRecebimento", 120));
		columns.add(new CellConfig("Cód. Pgto PIX", "idPagamentoPixTransacao", 120));
		columns.add(new CellConfig("Gateway", "_gatewayDescricao", 180));
		columns.add(new CellConfig("Gateway Integradora", "_gateway", 120));
		columns.add(new CellConfig("PAY - Payment ID", "asaasPaymentId", 130));
		columns.add(new CellConfig("PAY - Type ID", "asaasType", 130));
		columns.add(new CellConfig("PAY - Nome Pagador", "nomePagador", 200));
		columns.add(new CellConfig("PAY - Customer ID", "asaasCustomerId", 100));
		columns.add(new CellConfig("PAY - Integration ID", "asaasId", 100));
		
		return columns;
	}

	public void updateFilters() {}

	@Override
	public void updateEditors() {}

	@Override
	public void updateRenderers() {
		table.addCellRenderer("Status", new PixStatusCellRenderer());
	}
	
	protected Dimension getTablePreferedSize() {
		return new Dimension(1000, 300);
	}

	
	/**
	 * Operações de abertura de forms
	 */	
	
	public void financeiroIndividual() {
		
		// Works on a single selected row; null is handled as "nothing selected".
		PayExtratoConta tr = (PayExtratoConta) table.getOnlySelectedItem();
		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um registro");
			return;
		}
		
		// Without a linked payer there is no profile to open, so the method stops here.
		if (tr.getIdPagador() == null) {
			MessagesDialog.informMessage(this, "Este registro não possui um vínculo com um perfil pagador");
			return;
		}
		
		//Verifica ORG
		if (tr.getId_org() != null) {
			Org org = new Org();
			org.setId_org(tr.getId_org());
			try {
				// If the lookup throws, the error is printed and org still holds only its id when
				// it reaches validaOrgLogado.
				org = with().findByPrimaryKey(org, Session.getUsuario());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Opening stops when validaOrgLogado returns false for the logged-in user.
			if (!FramePesquisaTransacao.validaOrgLogado(this, org)) {
				return;
			}
		}
		
		// The profile carries only the id and the name taken from the row, and is passed to the
		// payer finance form that opens non-modal.
		Perfil p = new Perfil();
		p.setIdPerfil(tr.getIdPagador());
		p.setNome(tr.get_pagador());
		FrameCadastroFinanceiroPagador fp = new FrameCadastroFinanceiroPagador(this, false, p);
		new FrameConfig(this, fp);
		
	}
	

}
