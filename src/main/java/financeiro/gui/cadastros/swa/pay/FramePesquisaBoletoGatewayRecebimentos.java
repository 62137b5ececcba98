/*
 * A search window lists boleto payment records (BoletoRegistroPagamento) from gateways that
 * support querying, and offers maintenance actions on the selected rows. initComponents replaces
 * the inherited search panel with its own filters, and wires the double click and the two popup
 * menus. validaCampos, getQuery, getWhere, getLimit, getClasse and getFieldsSearch supply the
 * checks, base select, filter text, row limit, row type and text-search columns to FramePesquisa.
 * getColumnsConfig and updateRenderers shape the result table. Each row action writes through
 * with() and then fires btBuscar.doClick() to reload, while the static
 * actionBuscarPagamentosForaDoMes runs a gateway verification inside a Loader.
 */
package financeiro.gui.cadastros.swa.pay;

import base.gui.annotation.Permissao;
import base.gui.cadastros.perfil.FrameCadastroPerfil;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.combo.ComboBoxOrg;
import base.gui.pesquisa.FramePesquisa;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.FrameCadastroContaPagarTarifaBoletoGateway;
import financeiro.gui.cadastros.FrameCadastroFinanceiroPagador;
import financeiro.gui.components.combo.ComboBoxMetodoRecebimento;
import financeiro.gui.table.renderers.StatusBoletoCellRenderer;
import financeiro.gui.table.renderers.StatusBoletoGatewayCellRenderer;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingConstants;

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
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TotalColumnSoma;
import jdaap.gui.images.Imagens;
import jdaap.gui.messages.MessagesDialog;

/**
 * Opening the window is tied to the FORM permission key boleto.gateway.consulta.registros.
 */
@Permissao(type = "FORM", value="boleto.gateway.consulta.registros")
@SuppressWarnings("serial")
public class FramePesquisaBoletoGatewayRecebimentos extends FramePesquisa {


	/**
	 * Lists only boleto gateways that support queries; its selection feeds both validaCampos and
	 * the gateway clause of getWhere.
	 */
	protected ComboBoxMetodoRecebimento tfMetodo;
	/**
	 * An organization selection is the other filter that satisfies validaCampos.
	 */
	protected ComboBoxOrg tfOrganizacao;
	private DateChangeInterval tfDataEmissao;
	private DateChangeInterval tfDataVencimento;
	private DateChangeInterval tfDataPagamento;
	private DateChangeInterval tfDataCredito;
	/**
	 * A blank value means all statuses; ERRO is widened in getWhere to also match REQUER_ATENCAO.
	 */
	private jdaap.gui.components.combo.Combo tfStatusProcessamento;

	protected ButtonPopUp btInformacoes;
	protected ButtonPopUp btProcessamento;
	
	
	public FramePesquisaBoletoGatewayRecebimentos(Window window, boolean modal) {
		super(window, modal);
	}

	
	public void initComponents() {
		
		super.initComponents();
		initTelaInfo(
			"SWA.PAY - Consulta de Recebimentos via Boletos",
			"Favor informe os dados para consulta dos recebimentos...",
			""
		);
		
		// The base search panel is emptied so the custom layout below takes its place; tfSearch is
		// then added back inside pnlFiltros.
		panelSearch.removeAll();
		
		
		
		tfOrganizacao = new ComboBoxOrg();
		
		tfMetodo = new ComboBoxMetodoRecebimento();
		tfMetodo.setSomenteBoletoGateway(true);
		tfMetodo.setSomenteGatewaysComConsulta(true);
		
		// The two restriction flags must be set before refresh, otherwise the list would be loaded
		// unfiltered.
		tfMetodo.refresh();
		
		// An empty list or a single entry is treated as no gateway available; the dialog only
		// informs, and building the window continues.
		if( Validate.isEmpty(tfMetodo.getDados()) ||  tfMetodo.getDados().size() == 1)
		MessagesDialog.informMessage(this, "Nenhum gateway com suporte a consulta de recebimentos foi encontrado.\nPara fazer as baixas dos boletos utilize o arquivo de retorno fornecido pelo seu banco!");
		
		
		tfStatusProcessamento = new Combo(" ,Todos;ERRO,Erro;AGUARDANDO,Aguardando;PROCESSADO,Processado");
		
		
		// Month navigation is overridden so that stepping the interval forward or back reloads the
		// table at once through btBuscar. The same override is repeated for the other three date
		// filters.
		tfDataEmissao = new DateChangeInterval(){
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
		tfDataEmissao.setLabelInicio("\t       Data Emissão de:");
		
		tfDataVencimento = new DateChangeInterval(){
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
		tfDataVencimento.setLabelInicio("Data Vencimento de:");
		
		tfDataPagamento = new DateChangeInterval(){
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
		tfDataPagamento.setLabelInicio("Data Pagamento. de:");
		// Only the payment-date filter starts with a month interval built from the current date,
		// so the first load is already limited by payment date.
		tfDataPagamento.setMonthInterval(DateUtil.getSQLDate());
		
		
		tfDataCredito = new DateChangeInterval(){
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
		tfDataCredito.setMinimumSize(new Dimension(250,25));
		tfDataCredito.setLabelInicio("  Data Liquidação de:");
		
		
		// The inherited search button keeps its behavior and is only relabelled and placed inside
		// the filter panel.
		btBuscar.setText("Carregar...");
		
		
		Panel pnlFiltros = new Panel("Filtros");
		pnlFiltros.add(Label.with("NN/Pagador:"), label().pos(0,  0));
		pnlFiltros.add(tfSearch, grid().pos(0,  1).west().width(1).fill());
		pnlFiltros.add(Label.with("Mét. Recebim.:"), label().pos(1,  0));
		pnlFiltros.add(tfMetodo, grid().pos(1,  1).west().expandHorizontal().fill());
		pnlFiltros.add(Label.with("Org.:"), label().pos(2,  0));
		pnlFiltros.add(tfOrganizacao, grid().pos(2,  1).west().expandHorizontal().fill());
		pnlFiltros.add(Label.with("Processamento:"), label().pos(3,  0));
		pnlFiltros.add(tfStatusProcessamento, grid().pos(3,  1).west().expandHorizontal().fill());
		pnlFiltros.add(btBuscar, grid().pos(5, 1).east());
		
		// Date filters are stacked in one column. getWhere uses each of them only when both its
		// start and its end are set.
		Panel panelDatas = new Panel("Datas");
		panelDatas.add(tfDataPagamento, grid().pos(0, 0));
		panelDatas.add(tfDataVencimento, grid().pos(1,  0));
		panelDatas.add(tfDataEmissao, grid().pos(2, 0));
		panelDatas.add(tfDataCredito, grid().pos(3,  0));
		
		Panel geral = new Panel();
		geral.add(panelDatas, grid().pos(0, 0));
		geral.add(new Panel(), grid().pos(1,  0).expandAll().fill());
		
		// The filter panel sits beside the date panel and spans two grid cells.
		geral.add(pnlFiltros, grid().pos(0, 1).height(2));
		
		panelSearch.add(geral);
		
		
		// A double click shows the stored processing message of the single selected row; the
		// Situação tooltips point users to this.
		table.addMouse2Click(new IChangeSelection() {
			
			@Override
			public void onChangeSelection() {
				
				// getOnlySelectedItem is expected to give null when there is not exactly one
				// selection, and that case shows a prompt instead.
				BoletoRegistroPagamento br = (BoletoRegistroPagamento) table.getOnlySelectedItem();
				if( br == null ) {
					MessagesDialog.informMessage(FramePesquisaBoletoGatewayRecebimentos.this, "Selecione um registro");
					return;
				}
				
				MessagesDialog.textMessage(FramePesquisaBoletoGatewayRecebimentos.this, br.getMsgProcessado()); 
			}
		});
		
		// Pagador menu: both entries need exactly one selected row.
		btInformacoes = new ButtonPopUp(this, "Pagador");
		btInformacoes.addMenuItem("Dados do Pagador", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionDadosPagador();
			}
		});
		btInformacoes.addMenuItem("Financeiro Individual", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionFinanceiroIndividual();
			}
		});
		
		btProcessamento  = new ButtonPopUp(this, "Opções PAY");
		btProcessamento.addMenuItem("Buscar Pagamentos fora do mês", "", new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				actionBuscarPagamentosForaDoMes();
			}
		});
		
		// This is the only menu item built with the extra
		// boleto.gateway.consulta.gerar.tarifa.conta.pagar key argument.
		btProcessamento.addMenuItem("Gerar Conta a Pagar (Tarifa)"
				, "boleto.gateway.consulta.gerar.tarifa.conta.pagar" , "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionGerarContaPagarForTarifas();
			}
		});
		btProcessamento.addSeparator();
		btProcessamento.addMenuItem("Reprocessar registros", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionEnviarParaAguardandoRegistrosComErro();
			}
		});
		btProcessamento.addMenuItem("Marcar como PROCESSADO", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionMarcarComoProcessado();
			}
		});
		btProcessamento.addMenuItem("Remover Registro", "", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionRemoverRegistro();
			}
		});
		// Buttons are added to the south panel in order, so the options menu comes first and
		// Voltar ends up last.
		panelSouth.add(btProcessamento);
		
		
		panelSouth.add(btInformacoes);
		panelSouth.setVisible(true);
		
		
		
		panelSouth.add(btVoltar);
	}
	
	/**
	 * Deletes each selected record on its own. A failure is shown for that record and the loop
	 * goes on, and the table is reloaded in every case.
	 */
	protected void actionRemoverRegistro() {
		ArrayList<BoletoRegistroPagamento> dados = table.getSelectedItens();
		if( Validate.isEmpty(dados) ) {
			MessagesDialog.informMessage(this, "Selecione registros para serem removidos.");
			return;
		}
		for (BoletoRegistroPagamento r : dados) {
			try {
				with().delete(r, Session.getUsuario()); 
			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(window, e);
			}
		}
		btBuscar.doClick();
	}
	
	/**
	 * Puts the selected records back to AGUARDANDO with no message and queues each one again in
	 * BoletoGatewayManager. An exception stops the loop at that record, and then the success
	 * message and the reload are skipped.
	 */
	protected void actionEnviarParaAguardandoRegistrosComErro() {
		
		try {
			
			ArrayList<BoletoRegistroPagamento> dados = table.getSelectedItens();
			if( Validate.isEmpty(dados) ) {
				MessagesDialog.informMessage(this, "Selecione registros para serem reprocessados.");
				return;
			}
			
			
			for (BoletoRegistroPagamento r : dados) {
				
				r.setSituacaoProcessamento(BoletoRegistroPagamento.AGUARDANDO);
				r.setMsgProcessado(null);
				r.setDadosBasicos(Session.getUsuario(),false);
				// The instance returned by update is the one passed to the pool, so the queued
				// object reflects the saved state.
				r = with().update(r, Session.getUsuario());
				
				with(BoletoGatewayManager.class).addBoletoRegistroPagamentoPjbankToPool(r);
			}
			
			
			MessagesDialog.successMessage(this, "Registros alterados com sucesso!");
			btBuscar.doClick();
			
			
		}catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		
		
	}
	/**
	 * Same flow as reprocessing, but it sets PROCESSADO and does not queue anything. A failing
	 * record also stops the rest and skips the reload.
	 */
	protected void actionMarcarComoProcessado() {
		
		try {
			
			ArrayList<BoletoRegistroPagamento> dados = table.getSelectedItens();
			if( Validate.isEmpty(dados) ) {
				MessagesDialog.informMessage(this, "Selecione registros para serem marcados como processados.");
				return;
			}
			
			
			for (BoletoRegistroPagamento r : dados) {
				
				r.setSituacaoProcessamento(BoletoRegistroPagamento.PROCESSADO);
				r.setMsgProcessado(null);
				r.setDadosBasicos(Session.getUsuario(),false);
				r = with().update(r, Session.getUsuario());
				
				
			}
			
			MessagesDialog.successMessage(this, "Registros alterados com sucesso!");
			
			btBuscar.doClick();
			
		}catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		
		
	}
	/**
	 * Opens the payable-account window for the tariffs of the selected payments, using only the
	 * rows that qualify.
	 */
	protected void actionGerarContaPagarForTarifas() {
		
		try {
			
			
			ArrayList<BoletoRegistroPagamento> boletos = table.getSelectedItens();
			
			ArrayList<BoletoRegistroPagamento>elegiveis = new ArrayList<>();
			
			for (BoletoRegistroPagamento boleto : boletos) {
				// Each row is read again by primary key, so the eligibility test uses stored
				// values rather than what the table showed.
				boleto = with().findByOnlyPrimaryKey(boleto, Session.getUsuario());
				
				// A row qualifies when it has a boleto registro id, its tariff-generated flag
				// equals 0 and it has a tariff value. For example, of three selected rows where
				// one has the flag at 1 and one has a null tariff, only the third qualifies.
				if(boleto.getIdBoletoRegistro() != null
						&& Validate.eq(boleto.get_gerouContaPagarTarifa(),0)
						&& (boleto.getValor_tarifa() != null )  ) {
					elegiveis.add(boleto);
				}
				
			}
			
			// An empty selection also ends here, since nothing could be added to elegiveis.
			if( Validate.isEmpty(elegiveis) ) {
				MessagesDialog.informMessage(this, "Selecione registros cuja tarifa não foi processada.");
				return;
			}
			
			// StringUtil.commafyIds turns the idBoletoRegistro of each eligible row into the comma
			// list of the IN clause, and the matching BoletoRegistro rows are handed to the
			// cadastro frame.
			String where = " br.id_boleto_registro in ("+StringUtil.commafyIds(elegiveis, "idBoletoRegistro")+")";
			
			
			ArrayList<BoletoRegistro> registros = with().findByOthersFields(new BoletoRegistro(), Session.getUsuario(), where, null, null);
			
			FrameCadastroContaPagarTarifaBoletoGateway frame = new FrameCadastroContaPagarTarifaBoletoGateway(window, true, registros);
			new FrameConfig(this, frame);	
			// The reload comes after FrameConfig returns, so the tariff-generated column can show
			// any change.
			btBuscar.doClick();
		}catch(Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		
		
	}
	
	/**
	 * Opens the profile form of the payer of the single selected row, using the payer id carried
	 * by the row.
	 */
	protected void actionDadosPagador() {
		
		BoletoRegistroPagamento br = (BoletoRegistroPagamento) table.getOnlySelectedItem();
		if( br == null ) {
			MessagesDialog.informMessage(window, "Selecione um registro");
			return;
		}
		
		FrameCadastroPerfil fc = new FrameCadastroPerfil(br.get_idPagador(), window, true);
		new FrameConfig(this, fc);
		
		
	}
	/**
	 * The payer profile is loaded by its id before the financial form opens. If no profile is
	 * found, the method returns without any message.
	 */
	protected void actionFinanceiroIndividual() {
		
		BoletoRegistroPagamento br = (BoletoRegistroPagamento) table.getOnlySelectedItem();
		if( br == null ) {
			MessagesDialog.informMessage(window, "Selecione um registro");
			return;
		}
		try{
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(br.get_idPagador());
			
			perfil = with().findByOnlyPrimaryKey(perfil, Session.getUsuario());
			if(perfil == null) return;
			FrameCadastroFinanceiroPagador fc =	new FrameCadastroFinanceiroPagador(this,true, perfil);
			new FrameConfig(this,fc);
			
		}catch(Exception e){
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}
		
		
	}
	/**
	 * The menu entry only opens the verification window. The date-range check and the gateway call
	 * live in the static method below.
	 */
	protected void actionBuscarPagamentosForaDoMes() {
		
		FramePesquisaBoletoGatewayVerificarPagamento frame = new FramePesquisaBoletoGatewayVerificarPagamento(this, true);
		new FrameConfig(this, frame);
		
	}
	
	/**
	 * The gateway and both dates are required, and the range may span at most 60 days: a span of
	 * exactly 60 passes and 61 is refused. The check uses DateUtil.diferencaDias from inicio to
	 * fim.
	 */
	public static void actionBuscarPagamentosForaDoMes(final Window window, final BoletoGateway gateway, final Date inicio, final Date fim) {
		
		if(gateway == null) {
			MessagesDialog.informMessage(window, "Informe o gateway para buscar os pagamentos fora do mês.");
			return;
		}
		
		if(inicio == null || fim == null) {
			MessagesDialog.informMessage(window , "Informe a data de inicio e fim para buscar os pagamentos fora do mês.");
			return;
		}
		
		Integer diff = DateUtil.diferencaDias(inicio, fim);
		if( diff > 60) {
			MessagesDialog.informMessage(window, "Por favor informe um intervalo de datas inferior a 60 dias");
			return;
		}
		
		// The manager call runs inside the Loader with a fixed progress text. Its errors are shown
		// from within executaAtividade instead of being thrown, and finish does nothing.
		Loader loader = new Loader(window) {
			
			@Override
			public void finish() {
				
			}
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					with(BoletoGatewayManager.class).verificaPagamentosByDatas(gateway, inicio, fim, Session.getUsuario());
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}
			@Override
			public String getStringItem(Object obj, int index) {
				return "Buscando pagamentos fora do mês corrente... Aguarde...";
			}
		};
		// The user cannot cancel the verification once it has started.
		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * At least one of gateway method or organization must be chosen before the inherited checks
	 * run, so a search is never left without both of them.
	 */
	@Override
	protected boolean validaCampos() {
		
		boolean preecheu = false;
		
		if(tfMetodo.getObject() != null) preecheu = true;
		if(tfOrganizacao.getObject() != null) preecheu = true;
		
		if(!preecheu) {
			MessagesDialog.informMessage(this, "Selecione um Método de Recebimento ou Organização");
			return false;
		}
		
		
		return super.validaCampos();
	}
	
	/**
	 * The table aliases used in getWhere and getFieldsSearch (brpp, b, pag, est) must match this
	 * select.
	 */
	protected String getQuery() {
		return new BoletoRegistroPagamento().toSelect();
	}

	/**
	 * Every clause begins with " and ", so the returned text extends conditions that already exist
	 * rather than forming a WHERE on its own. Selected ids, dates and the status are put into the
	 * SQL as quoted literals.
	 */
	protected String getWhere() {
		
		String where = "";
		
		if(tfMetodo.getObject() != null) {
			where += " and brpp.id_boleto_gateway = '"+ tfMetodo.getObject().getIdBoletoGateway()+"' ";
			
		}
		if(tfOrganizacao.getObject() != null) {
			where += " and b.id_org = '"+ tfOrganizacao.getObject().getIdOrg() +"' ";
		}
		
		// A date interval is applied only when both ends are set. If only one end is filled in,
		// that date filter is dropped entirely.
		if(tfDataEmissao.getDataInicio() != null && tfDataEmissao.getDataFim() != null) {
			
			where += " and (b.data_emissao >= '"+ tfDataEmissao.getDataInicio() +"' and b.data_emissao  <= '"+ tfDataEmissao.getDataFim() +"' )";
			
		}
		
		if(tfDataVencimento.getDataInicio() != null && tfDataVencimento.getDataFim() != null) {
			
			where += " and (b.data_vencimento >= '"+ tfDataVencimento.getDataInicio() +"' and b.data_vencimento  <= '"+ tfDataVencimento.getDataFim() +"' )";
			
		}

		if(tfDataPagamento.getDataInicio() != null && tfDataPagamento.getDataFim() != null) {
			
			where += " and (brpp.data_pagamento >= '"+ tfDataPagamento.getDataInicio() +"' and brpp.data_pagamento  <= '"+ tfDataPagamento.getDataFim() +"' )";
			
		}
		
		if(tfDataCredito.getDataInicio() != null && tfDataCredito.getDataFim() != null) {
			
			where += " and (brpp.data_credito >= '"+ tfDataCredito.getDataInicio() +"' and brpp.data_credito  <= '"+ tfDataCredito.getDataFim() +"' )";
			
		}
		
		if(!Validate.isNullOrEmpty(tfStatusProcessamento.getValue())) {
			if(!BoletoRegistroPagamento.ERRO.equals(tfStatusProcessamento.getValue())) {
				where += " and brpp.situacao_processamento = '"+ tfStatusProcessamento.getValue() +"' ";
			}else {
				where += " and brpp.situacao_processamento in ('ERRO','REQUER_ATENCAO') ";
			}
			
		}
		
		where += " and exists(select 1 from tb_boleto_registro x where x.id_boleto_registro = brpp.id_boleto_registro ) ";
		
		// Before returning, an EXISTS clause is always appended, so only payments whose boleto
		// registro row still exists in tb_boleto_registro are listed.
		return where;
	}

	/**
	 * No row limit is supplied to the base search.
	 */
	protected Integer getLimit() {
		return null;
	}
	
	protected Class<BoletoRegistroPagamento> getClasse() {
		return BoletoRegistroPagamento.class;
	}

	
	/**
	 * Each CellConfig takes a header, a row property and a width. updateRenderers finds columns by
	 * header text, so renaming a header here quietly removes its renderer or total.
	 */
	public ArrayList<CellConfig> getColumnsConfig(){

		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);

		columns.add(new CellConfig("Nr.","$nr",40));
		columns.add(new CellConfig("Pagador"
				, "_pagador"
				,250));
		columns.add(new CellConfig("Cpf"
				, "_cpf"
				,80));
		columns.add(new CellConfig("Cnpj"
				, "_cnpj"
				,100));
		columns.add(new CellConfig("Situação"
				,"situacaoProcessamento"
				,70));
		columns.add(new CellConfig("NN"
				,"nosso_numero"
				,100));
		columns.add(new CellConfig("Valor"
				,"valor"
				,60));
		columns.add(new CellConfig("Original"
				,"valor_original"
				,60));
		columns.add(new CellConfig("Pago"
				,"valor_pago"
				,60));
		columns.add(new CellConfig("Tarifa"
				,"valor_tarifa"
				,60));
		columns.add(new CellConfig("Liquido"
				,"valor_liquido"
				,60));

		columns.add(new CellConfig("Vencimento"
				,"data_vencimento"
				,80));

		columns.add(new CellConfig("Pagamento"
				,"data_pagamento"
				,80));


		columns.add(new CellConfig("Liquidação"
				,"data_credito"
				,80));

		columns.add(new CellConfig("Emissão"
				,"_dataEmissao"
				,80));
		
		columns.add(new CellConfig("Registro"
				,"_statusBoletoRegistro"
				,120));
		
		columns.add(new CellConfig("Boleto"
				,"_statusBoleto"
				,90));
		
		columns.add(new CellConfig("Data Venc.","_dataVencimento",90));
		columns.add(new CellConfig("Endereço","_endereco",80));
		columns.add(new CellConfig("Número","_numero",80));
		columns.add(new CellConfig("Complemento","_complemento",80));
		columns.add(new CellConfig("Bairro","_bairro",80));
		columns.add(new CellConfig("Cidade","_cidade",80));
		columns.add(new CellConfig("UF","_uf",80));
		columns.add(new CellConfig("CEP","_cep",80));
		
		columns.add(new CellConfig("Gerou Conta a Pagar"
				,"_gerouContaPagarTarifa",90));
		columns.add(new CellConfig("Juros (%)","_juros",90));
		columns.add(new CellConfig("Multa (%)","_multa",90));
		columns.add(new CellConfig("1º Desconto","_descontos",90));
		columns.add(new CellConfig("2º Desconto","_descontos2",90));
		columns.add(new CellConfig("3º Desconto","_descontos3",90));
		columns.add(new CellConfig("Org","_org",90));
		columns.add(new CellConfig("Cód. Gateway","idBoletoGateway",90));
		columns.add(new CellConfig("Cód Boleto","idBoleto",80));
		columns.add(new CellConfig("Código","idBoletoRegistroPagamentoPjbank",60));
		
		return columns;
	}
	
	/**
	 * Each renderer or total is attached only when its header is among the model columns, so a
	 * missing header is skipped instead of being looked up.
	 */
	public void updateRenderers() {
		super.updateRenderers();
		
		ArrayList<String> cols = new ArrayList<>();
		cols.addAll( Arrays.asList(table.getModelBase().getColumns()) );
		
		if(cols.contains("Boleto"))
			table.getColumn("Boleto").setCellRenderer(new StatusBoletoCellRenderer());
		
		if(cols.contains("Registro"))
			table.getColumn("Registro").setCellRenderer(new StatusBoletoGatewayCellRenderer());
		
		if(cols.contains("Gerou Conta a Pagar"))
			table.getColumn("Gerou Conta a Pagar").setCellRenderer(new BooleanCellRenderer());
		
		// Footer totals sum the named row properties, including the percentage and discount
		// columns.
		if(cols.contains("Valor"))
			table.addTotalColumn("Valor", new TotalColumnSoma("valor"));
		if(cols.contains("Original"))
			table.addTotalColumn("Original", new TotalColumnSoma("valor_original"));
		if(cols.contains("Pago"))
			table.addTotalColumn("Pago", new TotalColumnSoma("valor_pago"));
		if(cols.contains("Tarifa"))
			table.addTotalColumn("Tarifa", new TotalColumnSoma("valor_tarifa"));
		if(cols.contains("Liquido"))
			table.addTotalColumn("Liquido", new TotalColumnSoma("valor_liquido"));
		if(cols.contains("Juros (%)"))
			table.addTotalColumn("Juros (%)", new TotalColumnSoma("_juros"));
		if(cols.contains("1º Desconto"))
			table.addTotalColumn("1º Desconto", new TotalColumnSoma("_descontos"));
		if(cols.contains("2º Desconto"))
			table.addTotalColumn("2º Desconto", new TotalColumnSoma("_descontos2"));
		if(cols.contains("3º Desconto"))
			table.addTotalColumn("3º Desconto", new TotalColumnSoma("_descontos3"));
		if(cols.contains("Multa (%)"))
			table.addTotalColumn("Multa (%)", new TotalColumnSoma("_multa"));
		
		if(cols.contains("Situação")) {
			table.getColumn("Situação").setCellRenderer( new ColumnRenderer() {
				@Override
				public Component getTableCellRendererComponent(JTable jtable, Object value,
						boolean isSelected, boolean hasFocus, int row, int column) {
					Component comp = super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, column);

					// The row index is checked against the loaded data before casting, so a row
					// outside that list keeps the default rendering.
					if(row>= 0 && row< table.getDados().size()) {

						BoletoRegistroPagamento ru = (BoletoRegistroPagamento) table.getDados().get(row);

						// AGUARDANDO, any other status and a null record all keep this default
						// icon and tooltip. Only ERRO, PROCESSADO and REQUER_ATENCAO replace them.
						String icone = "report_execucao.gif";
						String tooltip = "Aguardando Processamento";

						if(ru != null) {

							if(BoletoRegistroPagamento.ERRO.equals(ru.getSituacaoProcessamento())){
								icone = "report_error.png";
								tooltip = "Erro no processamento (dois cliques)";
							}else if(BoletoRegistroPagamento.PROCESSADO.equals(ru.getSituacaoProcessamento())){
								icone = "report_sucess.gif";
								tooltip = "Processado e Recebido com Sucesso";
							}else if(BoletoRegistroPagamento.REQUER_ATENCAO.equals(ru.getSituacaoProcessamento())){
								icone = "report_aguardando.gif";
								tooltip = "Processado e Requer atenção (dois cliques)";
							}

						}

						// The status is shown as a centered icon only, with its text cleared and
						// the meaning moved to the tooltip.
						setIcon(Imagens.getInstance().createIcon(icone));
						setText("");
						setHorizontalAlignment(SwingConstants.CENTER);
						setToolTipText(tooltip);
					}
					return comp;
				}
			});

		}
		
		
	}
	
	

	/**
	 * Database columns checked for the free text typed in the search box: the payer's name, CPF,
	 * CNPJ and address, the state code, the boleto nosso número, and the payment's current and
	 * original nosso número.
	 */
	protected String[] getFieldsSearch() {
		 return new String[] {"pag.nome","pag.cpf","pag.cnpj",
		 "pag.logradouro","pag.numero","pag.complemento","pag.bairro","est.sigla",
		 "b.nosso_numero", "brpp.nosso_numero","brpp.nosso_numero_original"
		 };
	}
	

}
