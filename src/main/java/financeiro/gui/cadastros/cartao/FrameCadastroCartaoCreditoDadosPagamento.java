/*
 * Shows the credit card payments of one payer profile in a dialog, with the payer's cards, and the
 * transactions and receipts of the selected payment, and offers actions that change those
 * payments. carregar() is the central refresh: it rebuilds the payment list from the payer and the
 * status check boxes, then the transaction, receipt and card tables. Selecting a payment reloads
 * only the transaction and receipt tables. Each action reads the current selection, checks the
 * statuses it accepts, asks for confirmation, calls the persistence layer or CartaoCreditoManager,
 * and then reloads. Multi-item actions run through a Loader, which reports progress per item and
 * reloads in finish().
 */
package financeiro.gui.cadastros.cartao;

import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.FrameCadastroModelo2;
import base.gui.components.button.ButtonPopUp;
import base.gui.components.lov.PerfilLov;
import base.gui.security.PermissoesController;
import base.gui.tables.renderers.StatusCellRenderer;
import base.persistencia.tables.notificacao.INotificacaoFrame;
import base.persistencia.tables.notificacao.INotificacaoSistema;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.gui.components.table.PagamentoCartaoStatusCellRenderer;
import financeiro.gui.components.table.TransacaoSituacaoCellRenderer;
import financeiro.manager.cartao.CartaoCreditoManager;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.cartao.CartaoCredito;
import financeiro.persistencia.tables.cartao.CartaoCreditoSecure;
import financeiro.persistencia.tables.cartao.PagamentoCartao;
import financeiro.persistencia.tables.cartao.PagamentoCartaoRecebimento;
import financeiro.persistencia.tables.cartao.PagamentoCartaoTransacao;
import financeiro.persistencia.tables.cartao.RecorrenciaCartaoCredito;

import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.AbstractAction;

import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.checkbox.Check;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.label.Label;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.table.BooleanCellRenderer;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;

import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cartao.credito.dados.pagamentos")
public class FrameCadastroCartaoCreditoDadosPagamento extends FrameCadastroModelo2 implements INotificacaoFrame {
	

	protected Panel panelFilter;
	protected PerfilLov tfPerfil;
	/**
	 * When non-null, restricts the payment query to this recurrence, and restricts the card list
	 * to the card stored on that recurrence.
	 */
	protected Integer idRecorrenciaCartaoCredito;
	protected Botao btCarregar;
	
	/**
	 * Each check box adds one status literal to the IN list that listarPagamentos builds; an
	 * unchecked box hides payments with that status.
	 */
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
		
	protected Panel panelPag;
	protected TableBase tablePag;
	protected Scroll scrollPag;
	protected Botao btAnular;
	protected Botao btReprogramar;
	
	protected Panel panelTrans;
	protected TableBase tableTrans;
	protected Scroll scrollTrans;
	
	protected Panel panelRec;
	protected TableBase tableRec;
	protected Scroll scrollRec;
	
	protected Botao btCriarRecorrencia;
	protected Botao btPagarComCartao;
	protected Botao btForcarConfirmacao;
	protected Botao btCancelarPagamento;
	protected ButtonPopUp btAlterarStatus;
	protected Botao btInformarCodigoPagamento;
	/**
	 * Cards of the payer; the shown description is masked to the last four digits in
	 * listarCartoes.
	 */
	protected TableBase tableCartoes;
	
	/**
	 * Opens already filtered by payer and recurrence and loads at once; tfPerfil is dereferenced
	 * right after super(), so it must exist by then.
	 */
	public FrameCadastroCartaoCreditoDadosPagamento(Window frame, boolean isModal,
			Perfil perfil, Integer idRecorrenficaCartaoCredito) {
		super(frame, isModal);
		tfPerfil.setObject(perfil);
		this.idRecorrenciaCartaoCredito = idRecorrenficaCartaoCredito;
		this.carregar();
	}

	/**
	 * Same as above with no recurrence filter, so idRecorrenciaCartaoCredito stays null and
	 * listarCartoes does not narrow the card list.
	 */
	public FrameCadastroCartaoCreditoDadosPagamento(Window frame, boolean isModal,
			Perfil perfil) {
		super(frame, isModal);
		tfPerfil.setObject(perfil);
		this.carregar();
	}
	
	/**
	 * Builds the dialog without a payer; every list method returns early until tfPerfil is set,
	 * either by hand followed by Carregar, or by doNotificacaoFrame.
	 */
	public FrameCadastroCartaoCreditoDadosPagamento(Window frame, boolean isModal) {
		super(frame, isModal);
	}
	
	@Override
	public void initComponents() {
		// Every section sits in panelCenter's GridBagLayout: filter at (0,0), cards at (0,1),
		// payments at (1,0) spanning two rows, transactions at (1,1) and receipts at (2,1).
		initTelaInfo("Cartão de Crédito - Dados dos Pagamentos", "Informe os dados dos Pagamentos...", null);
		panelCenter.setLayout(new GridBagLayout());
		
		panelFilter = new Panel("Filtro");
		
		tfPerfil = new PerfilLov();
		tfPerfil.hideEditButton();
		// The payer lookup is disabled, so the payer comes from a constructor or a notification
		// and cannot be picked here.
		tfPerfil.setState(false);
		tfPerfil.setPreferredSize(400);
		
		btCarregar = new Botao(this, "Carregar");
		btCarregar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				carregar();
			}
		});

		panelFilter.add(new Label("Pagador:"), label().pos(0, 0));
		panelFilter.add(tfPerfil, grid().pos(0, 1).fill());
		panelFilter.add(btCarregar, grid().pos(0, 2));
		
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
		// All statuses except Reembolsado start checked, so refunded payments stay hidden until
		// that box is ticked.
		tfPendente.setSelected(true);
		tfAutorizado.setSelected(true);
		tfConfirmado.setSelected(true);
		tfProgramado.setSelected(true);
		tfNaoFinalizado.setSelected(true);
		tfCancelamento.setSelected(true);
		tfAbortado.setSelected(true);
		tfAnulado.setSelected(true);
		tfNegado.setSelected(true);
		
		panelFilter.add(panelStatus, grid().pos(1, 1));
		panelCenter.add(panelFilter, grid().pos(0, 0).fill().expandAll());
		
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>();
		columns.add(new CellConfig("Nr.", "$nr", 80));
		columns.add(new CellConfig("Gateway", "_gateway", 150));
		columns.add(new CellConfig("Descrição", "descricaoVisualCartao", 150));
		columns.add(new CellConfig("Status", "status", 100));
		columns.add(new CellConfig("Confirmado", "tokenConfirmado", 100));
		columns.add(new CellConfig("Cód.", "idCartaoCredito", 100));
		columns.add(new CellConfig("Data Cad.", "data_criacao", 100));
		
		tableCartoes = new TableBase(columns, true);
		tableCartoes.getColumn("Confirmado").setCellRenderer(new BooleanCellRenderer());
		tableCartoes.getColumn("Status").setCellRenderer(new StatusCellRenderer());
		
		Scroll scrollCartoes = new Scroll(tableCartoes);
		scrollCartoes.setPreferredSize(200, 100);
		
		Botao btDadosCartao = new Botao(this, "Dados Cartão");
		// The card data button is shown, and added to the panel, only when the session user's id
		// is 0; dadosCartao opens the unmasked data of the selected card.
		btDadosCartao.setVisible(Session.getUsuario().getIdUsuario() == 0);
		btDadosCartao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dadosCartao();
			}
		});
		
		Panel pcartoes = Panel.withBorderedTitle("Cartões de crédito");
		pcartoes.add(scrollCartoes, grid().pos(0, 0).fill().expandAll());
		if (Session.getUsuario().getIdUsuario() == 0) {
			pcartoes.add(btDadosCartao, grid().pos(1, 0).west());
		}
		
		panelCenter.add(pcartoes, grid().pos(0, 1).fill().expandAll());
		
		panelPag = new Panel("Pagamentos no Cartão");
		
		columns = new ArrayList<>();
		columns.add(new CellConfig("Nr.", "$nr", 30));
		columns.add(new CellConfig("Data Pagto", "dataPagamento", 110));
		columns.add(new CellConfig("Valor", "valorPagamento", 70));
		columns.add(new CellConfig("Status", "status", 150));
		columns.add(new CellConfig("Recorrência", "idAlunoRecorrenciaCartaoCredito", 80));
		columns.add(new CellConfig("Confirmação", "dataConfirmacao", 100));
		columns.add(new CellConfig("Gateway", "_gateway", 80));
		columns.add(new CellConfig("Tentativas", "numeroTentativas", 80));
		columns.add(new CellConfig("Data Criação", "data_criacao", 80));
		columns.add(new CellConfig("Retorno Captura", "retornoCaptura", 180));
		columns.add(new CellConfig("Retorno Falha", "retornoFalha", 180));
		columns.add(new CellConfig("Nr. Tentativas", "numeroTentativas", 80));
		columns.add(new CellConfig("Dt. Última Tentativa", "dataUltimaTentativa", 80));
		columns.add(new CellConfig("Cod. Cartao", "idCartaoCredito", 100));
		columns.add(new CellConfig("Origem", "origem", 180));

		// Anonymous subclass that overrides one column: "Recorrência" shows true or false
		// depending on whether the payment row has a recurrence id, instead of the mapped field,
		// and BooleanCellRenderer below draws it.
		tablePag = new TableBase(columns, true) {

			@Override
			public Object getValueAt(int row, int column) {
				if ("Recorrência".equals(getColumnName(column))) {
					PagamentoCartao object = (PagamentoCartao) getDados().get(row);
					return object.getIdRecorrenciaCartaoCredito() != null;
				}
				return super.getValueAt(row, column);
			}
		};
		tablePag.addCellRenderer("Status", new PagamentoCartaoStatusCellRenderer());
		tablePag.getColumn("Recorrência").setCellRenderer(new BooleanCellRenderer());
		tablePag.setAutoresizeOff();
		// Choosing another payment reloads only its transactions and receipts; the payment list
		// itself stays as it is.
		tablePag.addItemChangeSelection(new IChangeSelection() {

			@Override
			public void onChangeSelection() {
				listarTransacoes();
				listarRecebimentos();
			}
		});
		tablePag.isMultiSelection();
		
		scrollPag = new Scroll(tablePag);
		
		btAnular = new Botao(this, "Anular", null, 'A', "cartao.credito.anular.pagamento");
		btAnular.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				anularPagamento();
			}
		});
		
		btReprogramar = new Botao(this, "Reprogramar", null, 'R', "cartao.credito.reprogramar.pagamento");
		btReprogramar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reprogramarPagamento();
			}
		});
		
		btForcarConfirmacao = new Botao(this, "Forçar Confirmação", null, 'F', "cartao.credito.forcar.confirmacao");
		btForcarConfirmacao.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The force action works on one payment; with nothing usable selected the user is
				// told and nothing runs.
				PagamentoCartao pagamento = (PagamentoCartao) tablePag.getOnlySelectedItem();
				if (pagamento == null) {
					MessagesDialog.informMessage(FrameCadastroCartaoCreditoDadosPagamento.this, "Selecione um pagamento");
					return;
				}
				
				
				// Passing true makes forcarConfirmacao enforce the status check and ask for
				// confirmation before it contacts the gateway.
				forcarConfirmacao(FrameCadastroCartaoCreditoDadosPagamento.this, pagamento, Session.getUsuario(), true);
			}
		});
		
		btCancelarPagamento = new Botao(this, "Cancelar no Adquirente", null, 'C', "cartao.credito.cancelar.pagamento");
		btCancelarPagamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelarPagamentoCartao();
			}
		});
		
		// Popup with two target statuses; which selected payments qualify for each is decided in
		// alterarStatusPara.
		btAlterarStatus = new ButtonPopUp(this, "Alterar status p/");
		btAlterarStatus.addMenuItem("AUTORIZADO", "cartao.credito.alterar.status", null, new AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				alterarStatusPara(PagamentoCartao.AUTORIZADO);
			}
		});
		btAlterarStatus.addMenuItem("CANCELAMENTO", "cartao.credito.alterar.status", null, new AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				alterarStatusPara(PagamentoCartao.CANCELAMENTO);
			}
		});
		btAlterarStatus.hideNoItens();
		
		btInformarCodigoPagamento = new Botao(this, "Informar Tid", null, 'C', "cartao.credito.informar.codigo.pagamento");
		btInformarCodigoPagamento.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				informarCodigoPagamento();
			}
		});
		
		
		panelPag.add(scrollPag, grid().expandAll().width(10));
		panelPag.add(btAnular, grid().pos(5, 0));
		panelPag.add(btReprogramar, grid().pos(5, 1));
		panelPag.add(btForcarConfirmacao, grid().pos(5, 2));
		panelPag.add(btCancelarPagamento, grid().pos(5, 3));
		panelPag.add(btAlterarStatus, grid().pos(5, 4));
		// The Tid button is only placed on the panel when the user holds its permission; otherwise
		// it is created but never shown.
		if (PermissoesController.getInstance().validaPermissao(this, "cartao.credito.informar.codigo.pagamento")) {
			panelPag.add(btInformarCodigoPagamento, grid().pos(5, 6));
		}
		
		panelCenter.add(panelPag, grid().pos(1, 0).height(2).both());
		
		panelTrans = new Panel("Transações");
		
		columns = new ArrayList<>();
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Parc", "_parcela", 50));
		columns.add(new CellConfig("Vecto", "_dataVencimento", 100));
		columns.add(new CellConfig("Valor", "_valor", 70));
		columns.add(new CellConfig("Situação", "_situacao", 110));
		columns.add(new CellConfig("Status", "_statusTransacao", 110));
		columns.add(new CellConfig("ID", "idTransacao", 60));
		columns.add(new CellConfig("Pagador", "_nomePagadorTransacao", 250));
		
		tableTrans = new TableBase(columns, true);
		tableTrans.addCellRenderer("Situação", new TransacaoSituacaoCellRenderer());
		
		scrollTrans = new Scroll(tableTrans);
		scrollTrans.setPreferredSize(650, 150);
		panelTrans.add(scrollTrans, grid().expandAll().width(5));
		
		panelCenter.add(panelTrans, grid().pos(1, 1));
		
		panelRec = new Panel("Recebimentos");
		
		columns = new ArrayList<>();
		columns.add(new CellConfig("Nr.", "$nr", 50));
		columns.add(new CellConfig("Data Rec", "_dataRecebimento", 100));
		columns.add(new CellConfig("Valor Pago", "_valorRecebido", 90));
		columns.add(new CellConfig("Conta", "_conta", 100));
		columns.add(new CellConfig("Tipo Rec", "_tipoRecebimento", 60));
		columns.add(new CellConfig("Status", "_status", 60));
		columns.add(new CellConfig("ID", "idTransacaoRecebimento", 50));
				
		tableRec = new TableBase(columns, true);
		
		scrollRec = new Scroll(tableRec);
		scrollRec.setPreferredSize(300, 200);
		panelRec.add(scrollRec, grid().expandAll().width(5));
		
		panelCenter.add(panelRec, grid().pos(2, 1).fill());
		
		btCriarRecorrencia = new Botao(this, "Criar Recorrência");
		btCriarRecorrencia.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				criarRecorrenciaCartao();
			}
		});
				
		// The inherited south buttons are replaced, leaving only recurrence creation and the back
		// button.
		panelSouth.removeAll();
		panelSouth.add(btCriarRecorrencia);
		panelSouth.add(btVoltar);
	}
	
	/**
	 * Opens the unmasked card data of the selected card in a modal child frame; the manager
	 * returns the secure view, and any failure is printed and shown to the user.
	 */
	private void dadosCartao() {
		
		CartaoCredito cc = (CartaoCredito) tableCartoes.getOnlySelectedItem();
		if ( cc == null) {
			MessagesDialog.informMessage(this, "Selecione um cartão" );
			return;
		}
		
		try {
			CartaoCreditoSecure secureCartaoCredito = with(CartaoCreditoManager.class).getSecureCartaoCredito(cc, true);
			FrameDadosCartaoCredito frame = new FrameDadosCartaoCredito(this, true);
			frame.setObjeto(secureCartaoCredito);
			new FrameConfig(this, frame);
			
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	/**
	 * Lets the user set or clear a gateway code (tid) by hand. A payment qualifies when it is
	 * saved and either has no code yet or has a code that was entered manually (flag 1); a code
	 * that came from the gateway blocks the action.
	 */
	protected void informarCodigoPagamento() {
		PagamentoCartao pag = (PagamentoCartao) tablePag.getOnlySelectedItem();
		if (pag == null || pag.getIdPagamentoCartao() == null) {
			MessagesDialog.informMessage(this, "Selecione um pagamento");
			return;
		} else {
			if (!Validate.isNullOrEmpty(pag.getCodigoPagamento())) {
				if (!Validate.eq(pag.getTidInformadoManualmente(), 1)) {
					MessagesDialog.informMessage(this, "Selecione um pagamento sem código de pagamento (tid) configurado");
					return;
				}
			}
		}
		
		try {
			String codigoPagamento = MessagesDialog.inputTextField(this, "Informe o Código de Pagamento (tid)");
			
			// Empty input undoes a manual tid: only a payment flagged 1 is reset to ABORTADO with
			// code, confirmation date and flag cleared; for any other payment an empty answer does
			// nothing.
			if (Validate.isNullOrEmpty(codigoPagamento)) {
				if (!Validate.eq(pag.getTidInformadoManualmente(), 1)) return;
				pag.setCodigoPagamento(null);
				pag.setDataConfirmacao(null);
				pag.setStatus(PagamentoCartao.ABORTADO);
				pag.setTidInformadoManualmente(0);
				with().update(pag, Session.getUsuario());
			} else {
				// A non-empty code is trimmed, marks the payment AUTORIZADO, copies its payment
				// date into the confirmation date and sets the manual flag to 1, so the same code
				// can later be replaced or cleared here.
				codigoPagamento = codigoPagamento.trim();
				pag.setCodigoPagamento(codigoPagamento);
				pag.setDataConfirmacao(pag.getDataPagamento());
				pag.setStatus(PagamentoCartao.AUTORIZADO);
				pag.setTidInformadoManualmente(1);
				with().update(pag, Session.getUsuario());
			}
			
			carregar();
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e); 
		}
	}

	/**
	 * Changes the status of the selected payments to the chosen target. CONFIRMADO payments
	 * qualify for either target; PROGRAMADO and ANULADO ones qualify only when the target is
	 * CANCELAMENTO. For example, with one CONFIRMADO and one PROGRAMADO payment selected,
	 * AUTORIZADO changes only the first, while CANCELAMENTO changes both.
	 */
	protected void alterarStatusPara(String status) {
		ArrayList<PagamentoCartao> pagamentosAptosToCancelamento = new ArrayList<>();
		ArrayList<PagamentoCartao> pagamentos = tablePag.getSelectedItens();
		for (PagamentoCartao pgto: pagamentos) {
			if (PagamentoCartao.CONFIRMADO.equals(pgto.getStatus())) {
				pagamentosAptosToCancelamento.add(pgto);
			}
			if (StringUtil.in(pgto.getStatus(), PagamentoCartao.PROGRAMADO, PagamentoCartao.ANULADO) && PagamentoCartao.CANCELAMENTO.equals(status)) {
				pagamentosAptosToCancelamento.add(pgto);
			}
		}
		
		if (pagamentosAptosToCancelamento.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione pagamentos com status ANULADO ou PROGRAMADO para realizar alteração para " + status + ".");
			return;
		}
		
		if (!MessagesDialog.confirmMessageSimNao(this, "Alteração", "Deseja alterar o status dos pagamentos selecionados?\nO sistema tentará alterar o status para " + status + ".")) {
			return;
		}
		
		// The Loader runs executaAtividade once per qualifying payment and calls finish() to
		// reload all tables at the end.
		Loader loader = new Loader(this, pagamentosAptosToCancelamento) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					PagamentoCartao pgto = (PagamentoCartao) obj;
					// Unsaved rows are skipped. Each saved payment is read again by primary key,
					// so only the status changes, on the stored version of the record.
					if (pgto.getIdPagamentoCartao() != null) {
						pgto = with().findByOnlyPrimaryKey(pgto, Session.getUsuario());
						pgto.setStatus(status);
						with().update(pgto, Session.getUsuario());
					}
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCartaoCreditoDadosPagamento.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Alterando Pagamento..." + (index + 1) + "/" + pagamentosAptosToCancelamento.size(); 
			}
			
			@Override
			public void finish() {
				carregar();
			}
		};
		loader.execute();
	}
	
	/**
	 * Sends every selected payment in CANCELAMENTO status to the manager for cancellation at the
	 * acquirer; other statuses are filtered out first, so one of them must first be moved to
	 * CANCELAMENTO through alterarStatusPara.
	 */
	protected void cancelarPagamentoCartao() {
		ArrayList<PagamentoCartao> pagamentosAptosToCancelamento = new ArrayList<>();
		ArrayList<PagamentoCartao> pagamentos = tablePag.getSelectedItens();
		for (PagamentoCartao pgto: pagamentos) {
			if (PagamentoCartao.CANCELAMENTO.equals(pgto.getStatus()))
				pagamentosAptosToCancelamento.add(pgto);
		}
		
		if (pagamentosAptosToCancelamento.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione pagamentos com status CANCELAMENTO para realizar o cancelamento.");
			return;
		}
			
		if (!MessagesDialog.confirmMessageSimNao(this, "Cancelar", "Deseja cancelar os pagamentos selecionados?\nO sistema tentará cancelar o pagamento junto do adquirente.")) {
			return;
		}
		
		Loader loader = new Loader(this, pagamentosAptosToCancelamento) {
			
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					PagamentoCartao pgto = (PagamentoCartao) obj;
					// Each payment is handled on its own; a failure is shown for that payment and
					// does not leave this method.
					FrameCadastroCartaoCreditoDadosPagamento.with(CartaoCreditoManager.class).cancelarPagamentoCartao(pgto, Session.getUsuario(), null);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroCartaoCreditoDadosPagamento.this, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Cancelando Pagamento..." + (index + 1) + "/" + pagamentosAptosToCancelamento.size(); 
			}
			
			@Override
			public void finish() {
				carregar();
			}
		};
		loader.execute();
	}

	/**
	 * Moves one PROGRAMADO or ABORTADO payment to a new date and marks it PROGRAMADO. The date
	 * must not be before the server's current date, and it must not be after the due date of any
	 * transaction of the payment.
	 */
	protected void reprogramarPagamento() {
		try {
			PagamentoCartao pc = (PagamentoCartao) tablePag.getOnlySelectedItem();
			if (pc == null) {
				MessagesDialog.informMessage(this, "Selecione um pagamento");
				return;
			} else {
				if (!StringUtil.in(pc.getStatus(), PagamentoCartao.PROGRAMADO, PagamentoCartao.ABORTADO)) {
					MessagesDialog.informMessage(this, "Somente pagamentos programados ou abortados podem ser alterados");
					return;
				}
			}
			
			// A dialog closed without a date yields null, which ends the action with nothing
			// changed.
			DateDialog dd = new DateDialog(this, "Nova data", "Informe a nova data para programação");
			
			Date data = DateUtil.getSQLDate();
			if (dd.getDate() == null) return;
			
			data = DateUtil.getSQLDate((java.util.Date) dd.getDate());
			
			if (DateUtil.compareOnlyDates(data, with().getCurrentTimeServer()) == -1) {
				MessagesDialog.informMessage(this, "A data de programação não pode ser anterior a data atual.");
				return;
			}
			
			// tableTrans holds the transactions loaded for the selected payment, because selection
			// reloads them. Example: a new date of the 20th against a transaction due on the 15th
			// makes compareOnlyDates return -1 and is rejected, and any transaction already PAGO
			// blocks the change.
			ArrayList<PagamentoCartaoTransacao> transacoes = tableTrans.getDados();
			for (PagamentoCartaoTransacao transacao: transacoes) {
				if (Transacao.PAGO.equals(transacao.get_situacao())) {
					
					MessagesDialog.informMessage(this, "A transação já está paga");
					return;
					
				} else {
					if (DateUtil.compareOnlyDates(transacao.get_dataVencimento(), data) == -1) {
						MessagesDialog.informMessage(this, "A data de programação não pode ser posterior a data de vencimento da transação.");
						return;
					}
				}
			}
			
			pc.setStatus(PagamentoCartao.PROGRAMADO);
			pc.setDataPagamento(DateUtil.getTimestamp(data));
			// The basic audit data are stamped with the session user before the update is saved.
			pc.setDadosBasicos(Session.getUsuario(), false);
			with().update(pc, Session.getUsuario());
		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		// Runs after a successful save and after a caught exception; the early validation returns
		// skip it.
		listarPagamentos();
	}

	/**
	 * Passes every selected payment to the manager's anularPagamentos without checking status
	 * here, after one confirmation for the whole batch.
	 */
	protected void anularPagamento() {
		ArrayList<PagamentoCartao> pagamentos = tablePag.getSelectedItens();
		if (pagamentos.isEmpty()) {
			MessagesDialog.informMessage(this, "Selecione um pagamento");
			return;
		}
			
		if (!MessagesDialog.confirmMessageSimNao(this, "Anular", "Deseja anular os pagamentos selecionados?")) {
			return;
		}
		
		// Either exception is printed and also shown to the user.
		// The tables reload in both cases.
		try {
			with(CartaoCreditoManager.class)
				.anularPagamentos(pagamentos, Session.getUsuario(), null);
		} catch (RemoteException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		} catch (GenericException e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
		
		carregar();
	}
	
	/**
	 * Needs a payer; opens the recurrence creation frame for that payer and then reloads all four
	 * tables.
	 */
	protected void criarRecorrenciaCartao() {
		if (tfPerfil.getObject() == null) return;
		
		FrameCadastroCartaoCreditoCriarRecorrencia fc = new FrameCadastroCartaoCreditoCriarRecorrencia(this, true, tfPerfil.getObject());
		new FrameConfig(this, fc);
		
		carregar();
	}
	
	/**
	 * The payment list is loaded first; the transaction and receipt lists follow the payment
	 * selection and are cleared when no payment is selected, then the cards are loaded.
	 */
	protected void carregar() {
		listarPagamentos();
		listarTransacoes();
		listarRecebimentos();
		listarCartoes();
	}

	/**
	 * The frame has no form to save; records change only through the action buttons, so this
	 * always returns false.
	 */
	@Override
	public boolean insertOrUpdate() {
		return false;
	}
	
	/**
	 * Static so other windows can call it. When isVerificar is true, only PENDENTE, AUTORIZADO,
	 * PROGRAMADO and NAO_FINALIZADO payments are accepted and the user must confirm; with false,
	 * both the status check and the prompt are skipped.
	 */
	public static void forcarConfirmacao(final Window window, final PagamentoCartao pagamento, Usuario usuario, boolean isVerificar) {

		if (pagamento == null) {
			MessagesDialog.informMessage(window, "Nenhum registro selecionado.");
			return;
		}
		
		
		if (!PagamentoCartao.PENDENTE.equals(pagamento.getStatus()) &&
			!PagamentoCartao.AUTORIZADO.equals(pagamento.getStatus()) &&
			!PagamentoCartao.PROGRAMADO.equals(pagamento.getStatus()) &&
			!PagamentoCartao.NAO_FINALIZADO.equals(pagamento.getStatus()) && isVerificar) {
			
			MessagesDialog.informMessage(window, "Não é permitido realizar a confirmação de um pagamento com status: " + pagamento.getStatus());
			return;
		}
			
		if (isVerificar) {
			if (!MessagesDialog.confirmMessageSimNao(window, "Confirmar", "Deseja forçar a captura deste pagamento junto a operadora do cartão?"))	{
				return;
			}
		}

		// Single-item Loader that cannot be cancelled; populaCampos stores the payment in pag
		// before execute, and each manager call replaces pag with the payment it returns.
		Loader loader = new Loader(window) {
			
			private PagamentoCartao pag = pagamento;

			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					CartaoCreditoManager ccm = with(CartaoCreditoManager.class);
					
					// A payment that is not yet AUTORIZADO is first sent to the gateway for
					// authorisation; capture and receipt creation run only when the returned
					// payment is AUTORIZADO.
					if (!PagamentoCartao.AUTORIZADO.equals(pag.getStatus())) {
						pag = ccm.authorizePagamentoToGateway(pag, Session.getUsuario(), false, null, null);
					}
					
					if (PagamentoCartao.AUTORIZADO.equals(pag.getStatus())) {
						pag = ccm.confirmarPagamentoCartaoComRecebimentos(pag, Session.getUsuario(), null);
						// Capture may still fail after authorisation; the gateway's failure text
						// is then shown, and the payment stays in whatever status the manager
						// returned.
						if (!PagamentoCartao.CONFIRMADO.equals(pag.getStatus())) {
							MessagesDialog.informMessage(window, "Pagamento não autorizado pela operadora " + pag.getRetornoFalha());
						}
					} else {
						// Authorisation was refused; the failure text is appended only when the
						// gateway returned one.
						String mensagemErro = "Pagamento não autorizado pela operadora";
						if (!Validate.isNullOrEmpty(pag.getRetornoFalha())) {
							mensagemErro = mensagemErro + " e gerou a seguinte mensagem:\n" +  pag.getRetornoFalha();
						}
						
						MessagesDialog.informMessage(window, mensagemErro);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(window, e);
				}
			}
			
			@Override
			public String getStringItem(Object obj, int index) {
				return "Confirmando...";
			}
			
			@Override
			public void finish() {
				// The tables are reloaded only when the caller is this kind of frame; other
				// windows must refresh themselves.
				if ( window instanceof FrameCadastroCartaoCreditoDadosPagamento ) {
					((FrameCadastroCartaoCreditoDadosPagamento) window).carregar();
				}
			}
			@Override
			public void populaCampos(Object obj) {
				pag = (PagamentoCartao)obj;
			}
		};
		loader.permiteCancelar(false);
		loader.populaCampos(pagamento);
		loader.execute();
	}
	
	/**
	 * Queries the payer's payments, ordered by data_pagamento, filtered by recurrence and by the
	 * checked statuses. The list starts with '-1' so the IN clause is never empty; with only
	 * Autorizado and Pendente checked it reads " 1=1 and pag.status in
	 * ('-1','AUTORIZADO','PENDENTE') ".
	 */
	protected void listarPagamentos() {
		if ( tfPerfil.getObject() == null) return;
		
		PagamentoCartao pag = new PagamentoCartao();
		pag.set_idPerfil(tfPerfil.getObject().getIdPerfil());
		pag.setIdRecorrenciaCartaoCredito(idRecorrenciaCartaoCredito);
		
		String whereStatus = " 1=1 and pag.status in ('-1'";
		if (tfAbortado.isSelected())
			whereStatus += ",'ABORTADO'";
		if (tfAnulado.isSelected())
			whereStatus += ",'ANULADO'";
		if (tfAutorizado.isSelected())
			whereStatus += ",'AUTORIZADO'";
		if (tfConfirmado.isSelected())
			whereStatus += ",'CONFIRMADO'";
		if (tfNaoFinalizado.isSelected())
			whereStatus += ",'NAO_FINALIZADO'";
		if (tfNegado.isSelected())
			whereStatus += ",'NEGADO'";
		if (tfPendente.isSelected())
			whereStatus += ",'PENDENTE'";
		if (tfProgramado.isSelected())
			whereStatus += ",'PROGRAMADO'";
		if (tfReembolsado.isSelected())
			whereStatus += ",'REEMBOLSADO'";
		if (tfCancelamento.isSelected())
			whereStatus += ",'CANCELAMENTO'";
		whereStatus += ") ";
		
		try {
			ArrayList<PagamentoCartao> pagamentos = with().findByOthersFields(pag, Session.getUsuario(), whereStatus, " pag.data_pagamento ", null);
			tablePag.setDados(pagamentos);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cleared first, so with no single selected payment the table stays empty instead of showing
	 * the previous payment's rows.
	 */
	protected void listarTransacoes() {
		tableTrans.clear();
		
		PagamentoCartao pag = (PagamentoCartao) tablePag.getOnlySelectedItem();
		if (pag == null) return;
		
		PagamentoCartaoTransacao trans = new PagamentoCartaoTransacao();
		trans.setIdPagamentoCartao(pag.getIdPagamentoCartao());
		
		try {
			ArrayList<PagamentoCartaoTransacao> transacoes = with().findByOthersFields(trans, Session.getUsuario(), "", "", null);
			tableTrans.setDados(transacoes);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern as listarTransacoes, but for the receipts linked to the selected payment.
	 */
	protected void listarRecebimentos() {
		tableRec.clear();
		
		PagamentoCartao pag = (PagamentoCartao) tablePag.getOnlySelectedItem();
		if (pag == null) return;
		
		PagamentoCartaoRecebimento trans = new PagamentoCartaoRecebimento();
		trans.setIdPagamentoCartao(pag.getIdPagamentoCartao());
		
		try {
			ArrayList<PagamentoCartaoRecebimento> recs = with().findByOthersFields(trans, Session.getUsuario(), "", "", null);
			tableRec.setDados(recs);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (GenericException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the payer's cards. When a recurrence id is set, its stored card id narrows the query
	 * to that card; if the recurrence is not found, the card id stays null.
	 */
	protected void listarCartoes() {
		tableCartoes.clear();
		
		Perfil p = tfPerfil.getObject();
		if (p == null || p.getIdPerfil() == null)  return;
		
		try {
			RecorrenciaCartaoCredito recorrencia = new RecorrenciaCartaoCredito();
			Integer idCartaoCredito = null;
			if (idRecorrenciaCartaoCredito != null) {
				recorrencia = with().findById(RecorrenciaCartaoCredito.class, idRecorrenciaCartaoCredito, Session.getUsuario());
				if (recorrencia != null) {
					idCartaoCredito = recorrencia.getIdCartaoCredito();
				}
			}
			
			CartaoCredito cc = new CartaoCredito();
			cc.setIdPerfil(p.getIdPerfil());
			cc.setIdCartaoCredito(idCartaoCredito);
			
			ArrayList<CartaoCredito> cartoes = with().findByOthersFields(cc, Session.getUsuario(), "", "", null);
			// Each card's description is built from the secure data as "**** **** **** " plus the
			// last four digits, e.g. a number ending 4321 shows "**** **** **** 4321"; if reading
			// one card fails, its description is left unset and the loop moves on.
			for (CartaoCredito cartaoCredito : cartoes) {
				try {
					CartaoCreditoSecure scc = with(CartaoCreditoManager.class).getSecureCartaoCredito(cartaoCredito, true);
					cartaoCredito.setDescricaoVisualCartao("**** **** **** " + scc.getNumeroCartao().substring(scc.getNumeroCartao().length() - 4));
				} catch (Exception e) {}
			}
			
			tableCartoes.setDados(cartoes);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Opens the payer named by the notification's idPerfil parameter. The value is read as a
	 * String and parsed as an int, so a non-numeric value throws NumberFormatException from this
	 * method.
	 */
	@Override
	public void doNotificacaoFrame(INotificacaoSistema notificacao) {
		Integer idPerfil = null; 
		Map<String, Object> parametros = StringUtil.convertParamsToMap(notificacao.getParameters());
		for (Map.Entry<String, Object> entry : parametros.entrySet()) {
			if (entry.getKey().equals("idPerfil")) { idPerfil = Integer.parseInt((String) entry.getValue()); }
		}
		if (idPerfil != null) {
			try {
				Perfil perfil = new Perfil();
				perfil.setIdPerfil(idPerfil);
				perfil = with().findByPrimaryKey(perfil, Session.getUsuario());
				// If the profile is found, every status box except Programado is switched on, so
				// Programado keeps its current state, and then all tables are reloaded for that
				// payer.
				if (perfil != null) {
					tfPerfil.setObject(perfil);
					tfAbortado.setValue(1);
					tfAnulado.setValue(1);
					tfNaoFinalizado	.setValue(1);
					tfNegado.setValue(1);
					tfPendente.setValue(1);
					tfReembolsado.setValue(1);
					tfCancelamento.setValue(1);
					tfAutorizado.setValue(1);
					tfConfirmado.setValue(1);
					carregar();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
