package financeiro.gui.cadastros;
import base.beansutils.EmailObject;
import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.printers.ImpressoraController;
import base.manager.local.FacadeFactoryLocal;
import base.persistencia.tables.perfil.Perfil;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;

import financeiro.boleto.BoletoGeral;
import financeiro.boleto.BoletoPrinter;
import financeiro.config.FinanceiroPerfil;
import financeiro.gui.cadastros.email.FrameCadastroMensagemEmailFinanceiro;
import financeiro.gui.lov.PagadorLov;
import financeiro.gui.menu.MenuFinanceiroPagador;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.email.EmailFinanceiroManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.IBoletoEmail;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.printers.PrinterMatricialDefaultFinanceiro;
import financeiro.printers.UtilPrinterFinanceiro;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import javax.swing.SwingUtilities;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.components.text.TextField;
import jdaap.gui.menu.IMenuPersonalizado;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.exceptions.GenericException;

@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro
		implements GenericListener, IFrameParametros {


	protected TransacaoManager trxManager;
	protected TableBase tbBoletos;
	protected TableBase tbParcelas;
	protected TableBase tbRecebimentos;

	protected PagadorLov lovPagador;
	protected Botao btGerarRecibo;
	protected TextField tfCodigo;


	public void transferirDivida() {

		if (Validate.isEmpty(tbParcelas.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione uma transação para transferir a dívida");
			return;
		}

		if (!MessagesDialog.confirmMessage(this, "Confirmação",
				"Deseja realmente transferir a divida selecionada para a proxima parcela?")) {
			return;
		}

		Loader loader = new Loader(this) {

			public void executaAtividade(Object obj) throws GuiException {

				try {
					// Only the first selected installment is transferred, even when several rows
					// are selected.
					with(TransacaoManager.class).transferirDividaProximaParcela(
							(Transacao) tbParcelas.getSelectedItens().get(0), Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

			}


			public String getStringItem(Object obj, int index) {
				return "Transferindo dívida...";
			}


			// Reloads the installments so the moved debt shows in the table.
			public void finish() {
				listarParcelas();
			}

		};

		// Cancel is disabled, so the transfer runs to the end once started.
		loader.permiteCancelar(false);
		loader.execute();

	}


	public void criarDividaValorResidual() {

		if (tbParcelas.getOnlySelectedItem() == null) {
			MessagesDialog.informMessage(this, "Selecione uma transação para criar uma dívida do valor residual");
			return;
		}

		Transacao transacao = (Transacao) tbParcelas.getOnlySelectedItem();

		if (!Transacao.PARCIAL.equals(transacao.getSituacao())) {
			MessagesDialog.informMessage(this, "Selecione uma transação com a situação PARCIAL");
			return;
		}

		// A residual debt may only be created while the session organization matches the
		// transaction's id_org.
		if (!Session.getOrganizacao().getIdOrg().equals(transacao.getId_org())) {
			MessagesDialog.informMessage(this,
					"Não é possível criar uma dívida em organizações diferentes da org da transação");
			return;
		}


		if (!MessagesDialog.confirmMessageSimNao(this, "Transferir",
				"Deseja realmente criar uma nova dívida com o valor devedor da dívida selecionada?")) {
			return;
		}

		DateDialog dd = new DateDialog(this, "Vencimento da nova dívida", "Informe o vencimento da nova dívida") {
			protected java.sql.Date getDefaultDate() {
				return DateUtil.getSQLDate();
			}
		};

		if (!dd.isConfirmed()) {
			return;
		}

		if (dd.getDate() == null) {
			MessagesDialog.informMessage(this, "É necessário informar um vencimento para a nova transação!");
			return;
		}

		// compareOnlyDates ignores the time of day, so a due date of today is accepted and only
		// earlier days are refused. For example, if today is the 10th, the 10th passes and the 9th
		// is rejected.
		if (DateUtil.compareOnlyDates(dd.getDate(), DateUtil.getSQLDate()) < 0) {
			MessagesDialog.informMessage(this, "Não é possível criar uma nova dívida já vencida!");
			return;
		}

		// The date is copied into a final local so the anonymous Loader below can capture it.
		final java.sql.Date novoVencimento = new java.sql.Date(dd.getDate().getTime());

		Loader loader = new Loader(this) {

			public void executaAtividade(Object obj) throws GuiException {

				try {
					with(TransacaoManager.class).criarDividaValorResidual(transacao, novoVencimento,
							Session.getUsuario());

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

			}


			public String getStringItem(Object obj, int index) {
				return "Criando nova dívida...";
			}


			public String getMessagesTermino() {
				return null;
			}


			// Reloads the installments so the new residual debt shows in the table.
			public void finish() {
				listarParcelas();
			}

		};

		loader.execute();
	}


	public boolean actionInsert(ActionEvent ae) {
		return super.actionInsert(ae);
	}


	public boolean actionEditar(ActionEvent ae) {
		return super.actionEditar(ae);
	}


	public boolean actionSalvar(ActionEvent ae) {
		return super.actionSalvar(ae);
	}


	public void renovar() {
	}


	public void insertData() throws Exception {
	}


	public void updateData() throws Exception {
	}


	public void resultConsulta(Object obj) {
	}


	protected boolean validaCampos() {
		return true;
	}


	protected void verificarPermissoes() {
	}


	public Object populaObjeto(Object obj) {
		return null;
	}


	public Object getObjeto() {
		return null;
	}


	public static void visualizaBoletos(Window window, final ArrayList<Boleto> boletos,
			Class<? extends BoletoGeral> classGerarBoleto) {
		renderizaBoletos(window, boletos, classGerarBoleto, false);
	}


	public static void imprimirBoletos(Window window, final ArrayList<Boleto> boletos,
			Class<? extends BoletoGeral> classGerarBoleto) {
		renderizaBoletos(window, boletos, classGerarBoleto, true);
	}


	/**
	 * Shared by visualizaBoletos and imprimirBoletos, which differ only in isImprimir. Only the
	 * boletos returned by findBoletosValidosParaImpressao reach BoletoPrinter, never the raw input
	 * list. A null classGerarBoleto falls back to BoletoGeral.
	 */
	private static void renderizaBoletos(Window window, final ArrayList<Boleto> boletos,
			Class<? extends BoletoGeral> classGerarBoleto, boolean isImprimir) {

		if (Validate.isEmpty(boletos)) {
			MessagesDialog.informMessage(window, "Nenhum boleto selecionado para visualização.");
			return;
		}

		try {

			final ArrayList<Boleto> validosParaImpressao = with(BoletoManager.class)
					.findBoletosValidosParaImpressao(boletos, Session.getUsuario());

			// This is reached when the input was not empty but every boleto was filtered out, such
			// as cancelled ones or ones in a collection agency, as the message says.
			if (Validate.isEmpty(validosParaImpressao)) {
				MessagesDialog.informMessage(null,
						"Nenhum boleto para visualização.\n" +
								"Atenção! Boletos cancelados, ou de parcelas em Assessoria de Cobrança não podem ser visualizados.");
				return;
			}

			if (classGerarBoleto == null) {
				classGerarBoleto = BoletoGeral.class;
			}

			if (!isImprimir) {
				BoletoPrinter.getInstance().showPDFForBoletos(validosParaImpressao, classGerarBoleto);
			} else {
				BoletoPrinter.getInstance().showPDFForBoletos(validosParaImpressao, classGerarBoleto, true, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

	}

	protected void enviarEmailBoletos(Window window, final ArrayList<Boleto> boletos, String classGerarBoleto) {
	}


	protected void visualizaBoletos() {
		if (Validate.isEmpty(tbBoletos.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione os boletos que deseja visualizar.");
			return;
		}

		final ArrayList<Boleto> boletos = (ArrayList<Boleto>) tbBoletos.getSelectedItens();

		Loader loader = new Loader(this) {
			@SuppressWarnings("unchecked")
			public void executaAtividade(Object obj) throws GuiException {

				try {

					// Passes null, so the static method uses BoletoGeral rather than
					// getClasseBoletos().
					visualizaBoletos(FrameCadastroFinanceiroPagador.this, boletos, null);

				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}

			}


			public String getStringItem(Object obj, int index) {
				return "Preparando boletos...";
			}

		};

		loader.execute();

	}


	/**
	 * Subclasses override this to change the boleto class used by printing and by e-mail grouping.
	 */
	protected Class<? extends BoletoGeral> getClasseBoletos() {
		return BoletoGeral.class;
	}


	protected void imprimirBoletos() {
		if (Validate.isEmpty(tbBoletos.getSelectedItens())) {
			MessagesDialog.informMessage(this, "Selecione os boletos para impressão");
			return;
		}

		final ArrayList<Boleto> boletos = (ArrayList<Boleto>) tbBoletos.getSelectedItens();

		// Printing is deferred to the Swing event thread instead of running inside a Loader.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				imprimirBoletos(FrameCadastroFinanceiroPagador.this, boletos, getClasseBoletos());
			}
		});

	}


	protected void enviarEmailBoletos() {
		Perfil pagador = lovPagador.getObject();

		if (pagador != null && pagador.getIdPerfil() != null) {

			ArrayList<IBoletoEmail> boletos = new ArrayList<IBoletoEmail>(0);
			ArrayList<Boleto> bols = (ArrayList<Boleto>) tbBoletos.getSelectedItens();
			// Only boletos with status ABERTO are kept. Others are dropped without notice, and the
			// user is told only when none remain.
			for (Boleto b : bols) {
				if ("ABERTO".equals(b.getStatus())) {
					boletos.add(b);
				}
			}

			if (Validate.isEmpty(boletos)) {
				MessagesDialog.informMessage(this, "Nenhum boleto ABERTO selecionado.");
				return;
			}

			try {

				// The first kept boleto supplies both the suggested address and the payer profile
				// that may be updated. With boletos from several payers, only that first payer's
				// profile is affected.
				String emailOriginal = boletos.get(0).getEmail();
				String novoEmailParaEnvio = MessagesDialog.inputMessage("Enviar e-mail para o endereço:",
						"Confirmação de e-mail", emailOriginal);

				if (Validate.isNullOrEmpty(novoEmailParaEnvio)) {
					// Nulo ou vazio significa que o email não será alterado.
					novoEmailParaEnvio = emailOriginal;

				}

				// An invalid address throws here and is shown by the catch below, so nothing is
				// sent.
				if (!Validate.isValidEmail(novoEmailParaEnvio)) {
					throw new GuiException("O e-mail informado não está correto!");
				}

				Perfil perfil = new Perfil();
				perfil.setIdPerfil(boletos.get(0).idPagador());
				perfil = (Perfil) with().findByOnlyPrimaryKey(perfil, Session.getUsuario());

				// The profile is updated only when the address differs from the original and the
				// user confirms. The typed address is not passed to
				// agrupaEmailDeBoletosPorPagador.
				if (!novoEmailParaEnvio.equals(emailOriginal)) {

					boolean confirm = MessagesDialog.confirmMessage(this, "Alterar e-mail",
							"O e-mail digitado é diferente do email deste perfil, \ndeseja atualizar o cadastro do perfil ?");

					if (confirm) {
						perfil.setEmail(novoEmailParaEnvio);
						perfil.setDadosBasicos(Session.getUsuario(), false);
						with().update(perfil, Session.getUsuario());
					}
				}

				// The fully qualified name of getClasseBoletos() is passed with the boletos, the
				// session organization and the user.
				ArrayList<EmailObject> emails = with(EmailFinanceiroManager.class).agrupaEmailDeBoletosPorPagador(
						boletos, getClasseBoletos().getName(), Session.getOrganizacao(), Session.getUsuario());

				if (Validate.isEmpty(emails)) {
					MessagesDialog.informMessage(this, "Os pagadores não possuem boleto bancário.");
					return;
				}

				if (Validate.isEmpty(emails)) {
					MessagesDialog.informMessage(this,
							"Nenhum boleto disponível para envio. Verifique os boletos ou o e-mail cadastrado no pagador.");
					return;
				}

				FrameCadastroMensagemEmailFinanceiro frame = new FrameCadastroMensagemEmailFinanceiro(this, emails,
						true);
				new FrameConfig(this, frame);

			} catch (Exception e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		} else {
			MessagesDialog.informMessage(this, "Nenhum pagador selecionado.");
		}
	}


	/**
	 * The excluded columns are not mapped. Only id_responsavel_financeiro_matricula and titular
	 * are read.
	 */
	@Table(value = "tb_responsavel_financeiro_matricula", //
			generator = "gen_responsavel_financeiro_matricula", //
			excludeFields = { "id_matricula", "id_empresa", //
					"id_pessoa", "tipo_responsavel", //
					"id_usuario_criacao", "id_usuario_alteracao", //
					"data_criacao", "data_alteracao", "id_org", //
					"valor", "tipo_calculo" })
	public static class ResponsavelFinanceiroItem implements Serializable {

		private Integer idResponsavelFinanceiroMatricula;
		private String titular;


		public ResponsavelFinanceiroItem() {
		}


		public ResponsavelFinanceiroItem(Integer idResponsavelFinanceiroMatricula, String titular) {
			super();
			this.idResponsavelFinanceiroMatricula = idResponsavelFinanceiroMatricula;
			this.titular = titular;

		}


		// The display text is the titular, which may be null.
		public String toString() {
			return titular;
		}


		@Field(value = "id_responsavel_financeiro_matricula", isPrimaryKey = true)
		public Integer getIdResponsavelFinanceiroMatricula() {
			return idResponsavelFinanceiroMatricula;
		}


		@Field
		public String getTitular() {
			return titular;
		}


		public void setIdResponsavelFinanceiroMatricula(Integer idResponsavelFinanceiroMatrcula) {
			this.idResponsavelFinanceiroMatricula = idResponsavelFinanceiroMatrcula;
		}


		public void setTitular(String titular) {
			this.titular = titular;
		}


		// Two items with null ids are equal. Otherwise the ids must be equal, so 5 equals 5, while
		// null and 5 are not equal.
		@Override
		public boolean equals(Object obj) {

			if (obj instanceof ResponsavelFinanceiroItem) {

				if ((((ResponsavelFinanceiroItem) obj).getIdResponsavelFinanceiroMatricula() == null)
						&& (getIdResponsavelFinanceiroMatricula() == null)) {
					return true;
				}

				if (getIdResponsavelFinanceiroMatricula() != null
						&& getIdResponsavelFinanceiroMatricula().equals(((ResponsavelFinanceiroItem) obj)
						.getIdResponsavelFinanceiroMatricula())) {
					return true;
				}
			}

			return false;
		}

	}


	public TextField getTfCodigo() {
		return tfCodigo;
	}


	/**
	 * An ArrayList reloads the boletos table with those boleto ids. Any other object refreshes the
	 * installments and the items.
	 */
	public void update(Object obj) {

		if (obj instanceof ArrayList) {

			final ArrayList array = (ArrayList) obj;

			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {

					// For example, boletos with ids 3, 7 and 9 give "3,7,9", which builds the
					// clause " b.id_boleto in (3,7,9 ) ".
					String str = StringUtil.commafyIds(array, "idBoleto");

					try {

						ArrayList<Boleto> bols = (ArrayList<Boleto>) with().findByOthersFields(new Boleto(),
								Session.getUsuario(), " b.id_boleto in (" + str + " ) ", null, null);
						tbBoletos.setDados(bols);

					} catch (Exception e) {
						// A failed reload is only printed, and the table keeps its previous rows.
						e.printStackTrace();
					}

				}
			});
		} else {
			listarParcelas();
			listarItens();
		}

	}

	/**
	 * The manager is created lazily. If a RemoteException occurs it stays null, and the next call
	 * tries again.
	 */
	private TransacaoManager getTransacaoManager() {
		if (trxManager == null) {
			try {
				trxManager = (TransacaoManager) FacadeFactoryLocal.newInstance(TransacaoManager.class);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}


		return trxManager;
	}


	public PagadorLov getLovPagador() {
		return this.lovPagador;
	}


	/**
	 * Export uses the installments table.
	 */
	protected TableBase getTableExport() { return tbParcelas; }

	protected PrinterMatricialDefaultFinanceiro getImpressoraReciboPagamento() throws GenericException {

		return UtilPrinterFinanceiro.getModelPrinterSystem();

	}

	public static void imprimeReciboPagamento(Window window,
			PrinterMatricialDefaultFinanceiro ip, TransacaoRecebimento tr) {

		// Printing happens only when the user configuration exists and its matricial-receipt
		// option is "SIM". BEMATECH uses imprime, DIEBOLD and GENERICO use imprimeRecibo, and any
		// other method prints nothing.
		if (Session.getConfigUsuario() != null
				&& "SIM".equals(Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo())) {
			try {
				ImpressoraController ic = ImpressoraController.getInstance();

				if (Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {
					ic.imprime(ip.getReciboToPrint(tr));
				}

				if ((Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD"))
						|| (Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO"))) {
					ic.imprimeRecibo(ip.getReciboToPrint(tr));
				}

			} catch (Exception e) {

				e.printStackTrace();

				// Only this exact message is replaced with guidance on where to choose a printer.
				// Other errors are shown as they are.
				if ("Nenhuma Impressora encontrada".equals(e.getMessage())) {
					MessagesDialog
							.showException(
									window,
									new GenericException(
											"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos."));

				}

				else {
					MessagesDialog.showException(window, e);
				}

			}

		} else {
			MessagesDialog.informMessage(window,
					"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \n" +
							"uma impressora padrão, outra para recibos e opção de impressora matricial para recibo.");

		}
	}

	/**
	 * Follows the same printer rules as imprimeReciboPagamento, but with every transaction given
	 * and the session organization.
	 */
	public static void imprimeReciboDetalhadoPagamento(Window window, PrinterMatricialDefaultFinanceiro ip,
			ArrayList<Transacao> transacoes) {

		if (Validate.isEmpty(transacoes)) {
			MessagesDialog.informMessage(window,
					"Informe ao menos uma transação para a impressão do recibo.");
			return;
		}

		if (Session.getConfigUsuario() != null
				&& "SIM".equals(Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo())) {
			try {
				ImpressoraController ic = ImpressoraController.getInstance();

				if (Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {
					ic.imprime(ip.getReciboDetalhadoToPrint(transacoes, Session.getOrganizacao()));
				}

				if ((Session.getConfigUsuario().getMetodoImpressao().equals("DIEBOLD"))
						|| (Session.getConfigUsuario().getMetodoImpressao().equals("GENERICO"))) {
					ic.imprimeRecibo(ip.getReciboDetalhadoToPrint(transacoes, Session.getOrganizacao()));
				}

			} catch (Exception e) {

				e.printStackTrace();

				if ("Nenhuma Impressora encontrada".equals(e.getMessage())) {
					MessagesDialog
							.showException(
									window,
									new GenericException(
											"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos."));

				}

				else {
					MessagesDialog.showException(window, e);
				}

			}

		} else {
			MessagesDialog.informMessage(window,
					"Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \n" +
							"uma impressora padrão, outra para recibos e opção de impressora matricial para recibo.");

		}
	}


	protected void gerarRecibo() {

		if (lovPagador == null) {
			MessagesDialog.informMessage(btGerarRecibo, "Selecione um Pagador");
		} else if ("RECIBO_DETALHADO".equals(FinanceiroPerfil.getConfig().getTipoRecibo())) {

			if (tbParcelas.getOnlySelectedItem() == null) {
				MessagesDialog.informMessage(btGerarRecibo, "Selecione uma Parcela.");
			} else {

				// Every selected installment goes into the detailed receipt.
				ArrayList<Transacao> transacoes = (ArrayList<Transacao>) tbParcelas.getSelectedItens();

				try {
					imprimeReciboDetalhadoPagamento(this, getImpressoraReciboPagamento(), transacoes);
				} catch (Exception e) {
					// Errors from getImpressoraReciboPagamento are only printed to the console,
					// with no dialog.
					e.printStackTrace();
				}

			}

		} else {

			if (Validate.isEmpty(tbRecebimentos.getSelectedItens())) {
				MessagesDialog.informMessage(btGerarRecibo, "Selecione um Recebimento.");
			} else {

				// Only a single selected receipt is printed.
				TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

				try {
					imprimeReciboPagamento(this, getImpressoraReciboPagamento(), tr);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}


	public IMenuPersonalizado getConstrutorMenu() {
		return new MenuFinanceiroPagador(this, jMenuBar1);
	}


}
