/*
 * Presents a wizard step where the user filters and picks revenue transactions to be billed on a
 * service or product fiscal note. The frame receives the step-one frame, whose selected company,
 * product and service feed the query. initComponents builds the filter panel and result table, and
 * every search trigger funnels into actionPesquisarTransacoes. That method loads the company's
 * gateway settings, runs PesquisaTransacaoManager inside a Loader with a WHERE fragment assembled
 * by getWhere, and posts the rows back to the table. validaStep lets the step proceed only when a
 * selection exists and its summed value is not zero.
 */
package financeiro.gui.pesquisa.nfse;

import base.beansutils.FinanceiroUtil;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.cadastros.IWizardFrame;
import base.gui.components.lov.EstadoLov;
import base.gui.components.lov.PerfilLov;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.cadastros.nfse.FrameWizardGerarNotaFiscalSelecaoEmpresa;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.gui.lov.AgenciaContaLov;
import financeiro.gui.lov.ConvenioLov;
import financeiro.gui.lov.PlanoContaFullLov;
import financeiro.gui.lov.TipoRecebimentoLov;
import financeiro.manager.PesquisaTransacaoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;
import financeiro.persistencia.tables.pesquisa.PesquisaTransacao;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.sql.Date;
import java.util.ArrayList;

import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import jdaap.exceptions.GuiException;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.combo.Combo;
import jdaap.gui.components.data.SQLData;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * As an IWizardFrame, getContentPanel hands over the geral panel as the step's content, validaStep
 * returns whether the step may be left, and onStepSelected is the hook run when the step is shown.
 */
@Permissao(type = "FORM",
		value = "modulo.nf.nota.fiscal.pesquisa.transacao.nf")
public class FrameConsultaTransacaoNotaFiscal extends AbstractFrameCadastro implements IWizardFrame {
	/**
	 * Step-one frame that is read on every search: its company selector supplies the gateway
	 * settings and the situation rules, and its product or service selector supplies the id passed
	 * to the query.
	 */
	private FrameWizardGerarNotaFiscalSelecaoEmpresa referenciaFrameWizardGerarNotaFiscalSelecaoEmpresa;
	
	/**
	 * Chooses between the product-note and service-note paths, both for the id sent to the query
	 * and for the exclusion subquery in getWhere.
	 */
	private boolean isProduto;

	// TABELAS
	protected TableBase tbTransacoes;

	// PANELS
	protected Panel geral;
	protected Panel panelTransacoes, panelTabela;
	protected Tabbed tab;

	// FILTROS PARA TRANSAÇÕES
	protected TextField tfSearch;
	protected PlanoContaFullLov tfPlanoConta;
	protected SQLData tfDataVencimentoInicio, tfDataVencimentoFim;
	protected SQLData tfDataPagtoInicio, tfDataPagtoFim, tfDataCompInicio, tfDataCompFim;
	protected Combo tfSituacao;
	protected PerfilLov tfPerfil;
	protected TextField tfOrganizacao;
	
	protected Botao btSearch;
	protected Combo tfOrigem;
	protected TipoRecebimentoLov tfIdTipoRecebimento;
	protected AgenciaContaLov tfIdAgenciaConta;
	protected Check tfSomentePagas;
	protected EstadoLov tfEstado;
	protected ConvenioLov tfConvenio;
	protected Combo tfPossuiGuiaRetencao;
	
	/**
	 * initComponents must already have run by the time the body executes, because tfOrganizacao is
	 * created there and is used right after super returns.
	 */
	public FrameConsultaTransacaoNotaFiscal(Window window, boolean modal,
			FrameWizardGerarNotaFiscalSelecaoEmpresa frameStep1, boolean isProduto) {
		super(window, modal);
		this.isProduto = isProduto;
		this.referenciaFrameWizardGerarNotaFiscalSelecaoEmpresa = frameStep1;
		// The organization box only displays the session organization; the query itself receives
		// Session.getOrganizacao() directly.
		tfOrganizacao.setState(false);
		tfOrganizacao.setValue(Session.getOrganizacao().getDescricao());
	}

	public Panel getContentPanel() {
		return geral;
	}

	public boolean validaStep() {
		if (Validate.isEmpty(tbTransacoes.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione as transações para gerar uma Nota Fiscal.");
			return false;
		}
		// Paid and partially paid rows add their paid amount (null counts as 0.0) and every other
		// row adds its original amount, each sum passed with 2 as the scale argument. Example: a
		// PAGO row paid 100.00 plus an ABERTO row of original 50.00 gives 150.00.
		Double total = 0.0;
		ArrayList<PesquisaTransacao> transacoes = tbTransacoes.getSelectedItens();
		for (PesquisaTransacao t : transacoes) {
			// transações pagas ou parciais somam o valor pago; as demais, o valor original
			if(Transacao.PAGO.equals(t.getSituacao()) || Transacao.PARCIAL.equals(t.getSituacao())) {
				total = FinanceiroUtil.soma(total,
						t.getValorPago() == null?0.0:t.getValorPago().doubleValue(), 2);
			}
			else {
				total = FinanceiroUtil.soma(total, 
						t.getValorOriginal(), 2);
			}
		}
		// A selection whose amounts all come to zero cannot produce a note, so it is rejected here
		// even though at least one row is selected.
		if(total.doubleValue() == 0.0) {
			MessagesDialog.informMessage(this, "As transações selecionadas possuem valor igual a zero. "
					+ "Selecione outras transações.");
			return false;
		}
		return true;
	}
	
	public void initComponents() {
		initTelaInfo("Consulta de Transações para emissão da Nota Fiscal",
				"Consulte e selecione alguma transação...", null);
		geral = new Panel();

		// Each CellConfig maps a header to a property of PesquisaTransacao with a width in pixels;
		// the headers "Status" and "Situação" are looked up again by name to attach renderers, so
		// renaming them breaks those lookups.
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Vecto", "dataVencimento", 85));
		columns.add(new CellConfig("Pgto.", "dataPagamento", 85));
		columns.add(new CellConfig("Pagador", "nome", 170));
		columns.add(new CellConfig("Origem", "origem", 100));
		columns.add(new CellConfig("Plano de Contas", "planoConta", 110));
		columns.add(new CellConfig("Original", "valorOriginal", 65));
		columns.add(new CellConfig("Valor", "valor", 65));
		columns.add(new CellConfig("Pago", "valorPago", 65));
		columns.add(new CellConfig("Referência", "tipoReferencia", 90));
		columns.add(new CellConfig("Situação", "situacao", 90));
		columns.add(new CellConfig("Status", "status", 90));
		columns.add(new CellConfig("Org", "organizacao", 110));
		columns.add(new CellConfig("Câmpus/Polo", "_unidadeFisica", 110));
		columns.add(new CellConfig("Cód. Pagador", "idPerfil", 70));
		columns.add(new CellConfig("Cód. Responsável", "idResponsavel", 70));
		columns.add(new CellConfig("Responsável", "responsavel", 150));
		columns.add(new CellConfig("Descrição", "descricao", 150));
		columns.add(new CellConfig("Motivo", "motivo", 70));
		columns.add(new CellConfig("Parc.", "numeroParcela", 50));
		columns.add(new CellConfig("Cód. Transação", "idTransacao", 90));
		columns.add(new CellConfig("Vl. Descontos", "valorDescontos", 85));
		columns.add(new CellConfig("Vl. Convênios", "valorConvenios", 85));

		//
		// ACTIONS LISTENER
		//
		final ActionListener actionPesquisar = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				FrameConsultaTransacaoNotaFiscal.this.actionPesquisarTransacoes();
			}
		};

		// TABLE
		tbTransacoes = new TableBase(columns, true);
		tbTransacoes.getColumn("Status").setCellRenderer(new StatusCellRenderer());
		tbTransacoes.getColumn("Situação").setCellRenderer(new TransacaoSituacaoCellRenderer());
		// Automatic column resizing is turned off, so the fixed widths above apply and the
		// horizontal scroll bar handles the overflow.
		tbTransacoes.setAutoresizeOff();

		tfSearch = new TextField(this);
		btSearch = new Botao(this, "Buscar");
		btSearch.setFont(new Font(btSearch.getFont().getFontName(), Font.BOLD, 12));
		btSearch.addActionListener(actionPesquisar);
		btSearch.addKeyEvent(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK),
				"pesquisa.buscar");
		tfSearch.addActionListener(actionPesquisar);
		
		tab = new Tabbed();

		tfDataVencimentoInicio = new SQLData();
		tfDataVencimentoFim = new SQLData();
		tfDataPagtoInicio = new SQLData();
		tfDataPagtoFim = new SQLData();
		tfOrganizacao = new TextField(this);

		tfIdTipoRecebimento = new TipoRecebimentoLov(window);
		tfIdAgenciaConta = new AgenciaContaLov(window);
		tfEstado = new EstadoLov(window);
		tfSomentePagas = new Check(window);
		tfConvenio = new ConvenioLov(window);
		tfConvenio.hideEditButton();
		tfEstado.hideEditButton();
		// Combo items are written as value,label pairs separated by semicolons; getWhere compares
		// the values "COM" and "NAO", and the empty value means no filter.
		tfPossuiGuiaRetencao = new Combo(",Todas;COM,Possui;NAO,Não possui;");
		
		// These values are compared in getWhere against UPPER(t.origem), so they must stay
		// upper-case to match; the empty first value adds no origin clause.
		tfOrigem = new Combo(",-Todas-;MENSALIDADE,Mensalidades;PARCELA,Parcelas;REMATRICULA,Rematrículas;ACORDO,Acordos Financeiros;MULTA_BIBLIOTECA,Multas da Biblioteca;OUTROS,Outras");

		// Choosing a profile with a non-null id starts a search at once by clicking the search
		// button programmatically.
		tfPerfil = new PerfilLov(this) {
			public void eventSelection(final Object objeto) {
				final Perfil p = getObject();
				if (p != null && p.getIdPerfil() != null) {
					FrameConsultaTransacaoNotaFiscal.this.btSearch.doClick();
				}
			}
		};
		tfPlanoConta = new PlanoContaFullLov(this);
		
		tfSomentePagas.setText("Somente PAGO");
		tfOrigem.setPreferredSize(100);
		tfSearch.setPreferredSize(180);
		tfPerfil.setPreferredSize(380);
		tfPerfil.getBtCadastro().setVisible(false);
		tfIdTipoRecebimento.setPreferredSize(230);
		tfPlanoConta.setPreferredSize(180);
		
		// PANEL DE TRANSAÇÕES
		panelTransacoes = new Panel();

		panelTransacoes.add(new Label("Busca:"), label().line(0).col(0));
		panelTransacoes.add(tfSearch, grid().line(0).col(1).fill());
		
		panelTransacoes.add(new Label("Conta:"), label().line(0).col(2));
		panelTransacoes.add(tfIdAgenciaConta, grid().line(0).col(3).fill());
		
		panelTransacoes.add(new Label("Tipo Rec.:"), label().line(1).col(2));
		panelTransacoes.add(tfIdTipoRecebimento, grid().line(1).col(3).fill());
		
		panelTransacoes.add(new Label("Perfil/Responsável:"), label().line(1).col(0));
		panelTransacoes.add(tfPerfil, grid().line(1).col(1).fill().expandHorizontal());
		
		panelTransacoes.add(new Label("Plano de Conta:"), label().line(2).col(0));
		panelTransacoes.add(tfPlanoConta, grid().line(2).col(1).fill().expandHorizontal());
		
		panelTransacoes.add(tfSomentePagas, grid().line(3).col(3).fill());
		
		panelTransacoes.add(new Label("Vecto:"), label().line(0).col(6));
		panelTransacoes.add(tfDataVencimentoInicio, grid().line(0).col(7).west());
		panelTransacoes.add(new Label("Até:"), label().line(0).col(8));
		panelTransacoes.add(tfDataVencimentoFim, grid().line(0).col(9).west());

		panelTransacoes.add(new Label("Pagto:"), label().line(1).col(6));
		panelTransacoes.add(tfDataPagtoInicio, grid().line(1).col(7).west());
		panelTransacoes.add(new Label("Até:"), label().line(1).col(8));
		panelTransacoes.add(tfDataPagtoFim, label().line(1).col(9).west());
		
		panelTransacoes.add(new Label("Guia Retenção:"), label().line(2).col(2));
		panelTransacoes.add(tfPossuiGuiaRetencao, grid().line(2).col(3).fill());
		
		panelTransacoes.add(new Label("Estado:"), label().line(2).col(6));
		panelTransacoes.add(tfEstado, grid().line(2).col(7).fill().expandHorizontal().width(3));
		
		panelTransacoes.add(new Label("Origem:"), label().line(3).col(6));
		panelTransacoes.add(tfOrigem, grid().line(3).col(7).fill().west());
		
		panelTransacoes.add(btSearch, grid().line(3).col(8).width(2).fill());

		panelTransacoes.add(new Label("Convenio:"), label().line(3).col(0));
		panelTransacoes.add(tfConvenio, grid().line(3).col(1).fill().expandHorizontal());

		tab.add("Busca por Transações", panelTransacoes);

		// PANEL TABELA
		panelTabela = new Panel();
		
		Scroll scroll = new Scroll(tbTransacoes);
		scroll.setPreferredSize(980, 400);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		// Only the filter panel and the scrolled table are placed on geral, which getContentPanel
		// returns as the step's content.
		geral.add(panelTransacoes, grid().line(0).col(0).expandAll());
		geral.add(scroll, grid().line(1).col(0).expandAll());
		
		// The frame's own back button and southern panel are hidden, so navigation is left to the
		// surrounding wizard.
		btVoltar.setVisible(false);
		panelSouth.setVisible(false);
	}
	
	/**
	 * Expects the step-one company selector to hold an object. When that company names a gateway,
	 * loads it by primary key through the cached ObjectManager. Returns null when no gateway id is
	 * set or when the lookup throws, and callers treat null as "FIES transactions not enabled".
	 */
	private NotaFiscalServicoGateway getConfigGateway() {
		if(referenciaFrameWizardGerarNotaFiscalSelecaoEmpresa
				.getTfIdNotaFiscalEmpresa().getObject()
				.getIdNotaFiscalServicoGateway() != null) {
			try {
				NotaFiscalServicoGateway config = new NotaFiscalServicoGateway();
				config.setIdNotaFiscalServicoGateway(referenciaFrameWizardGerarNotaFiscalSelecaoEmpresa
					.getTfIdNotaFiscalEmpresa().getObject().getIdNotaFiscalServicoGateway());
				config = ObjectManagerServerCache.getInstance()
						.newInstance(ObjectManager.class).findByOnlyPrimaryKey(
								config, Session.getUsuario());
				return config;
			}
			catch (final Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	private void actionPesquisarTransacoes() {
		// The table is emptied before the search starts, so a failed search leaves it empty rather
		// than showing stale rows.
		tbTransacoes.clear();

		// The gateway is loaded on the calling thread, before the Loader runs, and captured as
		// final for use inside the task.
		final NotaFiscalServicoGateway config = getConfigGateway();
		
		final Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(final Object obj) throws GuiException {
				try {
					final PesquisaTransacaoManager ptm =
							FacadeFactoryLocal.newInstance(
									PesquisaTransacaoManager.class);

					// Emission-date bounds are always null here, so the query never filters by
					// emission date.
					Date dataEmissaoInicio = null;
					Date dataEmissaoFim = null;

					Integer idPerfil = null;
					if (tfPerfil.getValue() != null) {
						idPerfil = tfPerfil.getObject().getIdPerfil();
					}
					
					// The int target unboxes the id from the step-one product or service selector,
					// so that selector must hold an object with an id whenever a search runs.
					int idProdutoServico = 
							isProduto?referenciaFrameWizardGerarNotaFiscalSelecaoEmpresa
									.getTfIdNotaFiscalProduto().getObject()
									.getIdNotaFiscalProduto():
							referenciaFrameWizardGerarNotaFiscalSelecaoEmpresa
										.getTfIdNotaFiscalServico().getObject()
										.getIdNotaFiscalServico();
					
					String tipoParcela = null;
					if(config != null && Validate.eq(config.getHabilitarTransacoesFies(), 1)) {
						tipoParcela = "TODOS";
					}
					
					// Only due-date and payment-date ranges, the active status, profile, chart of
					// accounts, organization and product/service come from typed arguments; the
					// other filters travel in the getWhere fragment. Rows are ordered by the
					// responsible party's name (the payer's name when there is none), then by due
					// date.
					final ArrayList<PesquisaTransacao> dados = ptm.pesquisaTransacoes(
							new PesquisaTransacao(), null,
							tfDataVencimentoInicio.getValue(),
							tfDataVencimentoFim.getValue(), null, null,
							tfDataPagtoInicio.getValue(), tfDataPagtoFim.getValue(), null, null,
							dataEmissaoInicio, dataEmissaoFim,
							null, null, null, Transacao.ATIVO,
							null, tipoParcela, idPerfil,
							tfPlanoConta.getObject(),
							null, null, Session.getOrganizacao(),
							isProduto, idProdutoServico,
							getWhere(), "t.id_transacao", " coalesce(res.nome,p.nome) ASC,"
							+ " t.data_vencimento ASC ", Session.getUsuario(), null);

					// Swing components must be updated on the event dispatch thread, so the result
					// list is posted there with invokeLater instead of being set directly.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							FrameConsultaTransacaoNotaFiscal.this.tbTransacoes.setDados(dados);
						}
					});
				}
				catch (final Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameConsultaTransacaoNotaFiscal.this.window, e);
				}
			}

			@Override
			public String getStringItem(final Object obj, final int index) {
				return "Pesquisando...";
			}

			public String getMessagesTermino() {
				return null;
			}
		};

		loader.execute();
	}

	/**
	 * Starts with " and 1=1 " so that every later clause can begin with "and" whatever filters are
	 * active. The fragment is appended to the manager's query and uses its aliases t, p, res, tpr
	 * and acr.
	 */
	protected String getWhere() {
		String where = " and 1=1 ";

		// SE FOR UMA CONSULTA PARA EMISSÃO DA NOTA FISCAL DE PRODUTOS
		if (isProduto) {
			where = where+" and t.id_transacao not in (" + 
			"\t\t\tselect " + 
			"\t\t\t\tnfe2.id_transacao " + 
			"\t\t\tfrom " + 
			"\t\t\t\t\ttb_nota_fiscal_consumidor nfe2  " + 
			"\t\t\twhere " + 
			"\t\t\t\tnfe2.id_transacao = t.id_transacao " + 
			"\t\t\t\t\tand " + 
			"\t\t\t\t\tnfe2.nfe_status in ( " + 
			"\t\t\t\t\t\t'AGUARDANDO_LIBERACAO_ENVIO', " + 
			"\t\t\t\t\t\t'AGUARDANDO_ENVIO', " + 
			"\t\t\t\t\t\t'AGUARDANDO_CONSULTA', " + 
			"\t\t\t\t\t\t'AGUARDANDO_CANCELAMENTO', " + 
			"\t\t\t\t\t\t'AGUARDANDO_DESCARTE', " + 
			"\t\t\t\t\t\t'ERRO_ENVIO', " + 
			"\t\t\t\t\t\t'GERADA', " + 
			"\t\t\t\t\t\t'ENVIADA'," + 
			"\t\t\t\t\t\t'DENEGADA', " + 
			"\t\t\t\t\t\t'DISPENSADA', " + 
			"\t\t\t\t\t\t'AUTORIZADA', " + 
			"\t\t\t\t\t\t'REGISTRADA' " + 
			") " + 
			"\t) ";
		}
		else {
			where = where+" and t.id_transacao not in (" + 
			"\t\t\tselect " + 
			"\t\t\t\tnft.id_transacao " + 
			"\t\t\tfrom " + 
			"\t\t\t\ttb_nota_fiscal_transacao nft " + 
			"\t\t\t\t\tjoin tb_nota_fiscal nf2 on (nf2.id_nota_fiscal = nft.id_nota_fiscal) " + 
			"\t\t\twhere " + 
			"\t\t\t\tnft.id_transacao = t.id_transacao " + 
			"\t\t\t\t\tand " + 
			"\t\t\t\t( " + 
			"\t\t\t\t\tnf2.nfse_status in ('AUTORIZADA', 'REGISTRADA', 'ERRO_ENVIO', 'ENVIADA') " + 
			"\t\t\t\t\tOR " + 
			"\t\t\t\t\tnf2.nfse_status LIKE 'AGUARDANDO%' " + 
			"\t\t\t\t) " + 
			"\t) ";
			 
		}
		
		// Restricts payers to profiles whose city belongs to the chosen state.
		if(tfEstado != null && tfEstado.getObject() != null &&
				tfEstado.getObject().getIdEstado() != null) {
			where = where+" and p.id_perfil in (select aa.id_perfil from tb_perfil aa "
					+ "\t\t\t\t\t\t\tjoin tb_cidade cid on aa.id_cidade = cid.id_cidade "
					+ "\t\t\t\t\t\t\tjoin tb_estado est on est.id_estado = cid.id_estado "
					+ "\t\t\t\t\t\twhere est.id_estado = '"+tfEstado.getObject().getIdEstado()
											+"' ) ";
		}
		
		// Keeps only transactions that have at least one item tied to the chosen agreement.
		if(tfConvenio != null && tfConvenio.getObject() != null &&
				tfConvenio.getObject().getIdConvenio() != null) {
			where = where+" and t.id_transacao in (select tixx.id_transacao from tb_transacao_item tixx "
					+ "\t\t\t\t\t\twhere tixx.id_convenio = '"+tfConvenio.getObject().getIdConvenio()
											+"' ) ";
		}
		
		// "COM" keeps transactions that have a row in the retention guide table and "NAO" keeps
		// those that have none; the empty value adds neither clause.
		if(tfPossuiGuiaRetencao != null && tfPossuiGuiaRetencao.getSelectedObjects() != null &&
				"COM".equals(tfPossuiGuiaRetencao.getValue())) {
			where = where+" and t.id_transacao in (select x.id_transacao from tb_nota_fiscal_guia_retencao x "
					+ "where x.id_transacao = t.id_transacao) ";
		}
		else if(tfPossuiGuiaRetencao != null && tfPossuiGuiaRetencao.getSelectedObjects() != null &&
				"NAO".equals(tfPossuiGuiaRetencao.getValue())) {
			where = where+" and t.id_transacao not in (select x.id_transacao from tb_nota_fiscal_guia_retencao x "
					+ "where x.id_transacao = t.id_transacao) ";
		}
		
		where = where+" and t.operacao = '+' ";
		where = where+" and t.status = 'ATIVO' ";
		where = where+" and t.valor_original <> 0 ";
		
		// Only a non-empty origin value adds a clause, so the "-Todas-" entry leaves origin
		// unrestricted.
		if(tfOrigem != null && tfOrigem.getSelectedObjects() != null &&
				!"".equals(tfOrigem.getValue())) {
			where = where+" and UPPER(t.origem) = '"+tfOrigem.getValue()+"' ";
		}

		// The allowed situations come from the company settings. The decree flag equal to 1 is
		// tested first and overrides the company's chosen mode; with no recognized mode, the
		// default is ABERTO and PAGO. Example: a company set to SOMENTE_RECEBIDAS without the flag
		// gets PAGO and PARCIAL.
		NotaFiscalEmpresa empresa = referenciaFrameWizardGerarNotaFiscalSelecaoEmpresa
				.getTfIdNotaFiscalEmpresa().getObject();
		
		String whereSituacao = " and t.situacao in ('ABERTO', 'PAGO') ";		
		if(Validate.eq(empresa.getDecretoNfseProuniPalmas(),1)) {
			whereSituacao = " and t.situacao in ('ABERTO', 'PAGO', 'PARCIAL', 'BAIXADA') ";
		}
		else if(NotaFiscalEmpresa.ABERTAS_E_RECEBIDAS.equals(
				empresa.getSituacaoTransacaoParaNotaFiscal())) {
			whereSituacao = " and t.situacao in ('ABERTO', 'PAGO', 'PARCIAL') ";
		}
		else if(NotaFiscalEmpresa.ABERTAS_RECEBIDAS_BAIXADAS.equals(
				empresa.getSituacaoTransacaoParaNotaFiscal())) {
			whereSituacao = " and t.situacao in ('ABERTO', 'PAGO', 'PARCIAL', 'BAIXADA') ";
		}
		else if(NotaFiscalEmpresa.SOMENTE_ABERTAS.equals(
				empresa.getSituacaoTransacaoParaNotaFiscal())) {
			whereSituacao = " and t.situacao = 'ABERTO' ";
		}
		else if(NotaFiscalEmpresa.SOMENTE_RECEBIDAS.equals(
				empresa.getSituacaoTransacaoParaNotaFiscal())) {
			whereSituacao = " and t.situacao in ('PAGO', 'PARCIAL') ";
		}
		else if(Validate.eq(empresa.getDecretoNfseProuniPalmas(),1)) {
			whereSituacao = " and t.situacao in ('ABERTO', 'PAGO', 'PARCIAL', 'BAIXADA') ";
		}
		
		where = where+whereSituacao;
		
		// likefy prepares the typed text for LIKE, and UPPER on both sides makes the match
		// case-insensitive across payer and responsible names and CPFs, origin, motive and
		// transaction id.
		if(!Validate.isNullOrEmpty(tfSearch.getValue())){
			// aspas simples duplicadas para não quebrar o literal SQL
			final String search = StringUtil.likefy(tfSearch.getValue()).replace("'", "''");
			
			where += " AND UPPER(concat( \t"
					+ "coalesce(p.nome, ''),  "
					+ "coalesce(res.nome, ''), \t"
					+ "coalesce(p.cpf, ''), \t"
					+ "coalesce(res.cpf, ''), \t"
					+ "coalesce(t.origem, ''), \t"
					+ "coalesce(t.id_transacao, ''), \t"
					+ "coalesce(t.motivo, ''),"
					+ "coalesce(t.id_transacao, '') \t)) LIKE UPPER('"+search+"') ";
		}

		// Receiving-type and account filters apply only when the lookup holds an object with a
		// non-null id.
		if(tfIdTipoRecebimento.getObject() != null 
				&& tfIdTipoRecebimento.getObject().getIdTipoRecebimento() != null) {
			where += " and tpr.id_tipo_recebimento = '"+tfIdTipoRecebimento.getObject()
							.getIdTipoRecebimento()+"' ";
		}

		if(tfIdAgenciaConta.getObject() != null 
				&& tfIdAgenciaConta.getObject().getIdAgenciaConta() != null) {
			where += " and acr.id_agencia_conta = '"+tfIdAgenciaConta.getObject()
							.getIdAgenciaConta()+"' ";
		}
		// Adds to the situation clause rather than replacing it. For a SOMENTE_ABERTAS company
		// this gives t.situacao = 'ABERTO' and t.situacao = 'PAGO', which together match no row.
		if(tfSomentePagas.isSelected()) {
			where += " and t.situacao = 'PAGO' ";
		}
		return where;
	}
	
	/**
	 * Nothing is refreshed when the step is shown; results change only when a search is triggered.
	 */
	public void onStepSelected() {
	}

	/**
	 * Returns the same table whose selection validaStep checks.
	 */
	public TableBase getTbTransacoes() {
		return tbTransacoes;
	}
}
