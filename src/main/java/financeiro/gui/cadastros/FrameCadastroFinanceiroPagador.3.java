package financeiro.gui.cadastros;
import base.beansutils.GenericListener;
import base.gui.Botao;
import base.gui.annotation.Permissao;
import base.gui.cadastros.AbstractFrameCadastro;
import base.gui.printers.ImpressoraController;
import base.gui.security.GuiSecurity;
import base.gui.tables.renderers.StatusCellRenderer;
import base.manager.local.FacadeFactoryLocal;
import base.manager.security.token.AccessTokenManager;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Cliente;
import base.security.Session;
import base.util.StringUtil;
import base.util.validate.Validate;
import financeiro.gui.cadastros.nfse.FrameCadastroNotaFiscal;
import financeiro.gui.lov.PagadorLov;
import financeiro.gui.table.renderers.NotaFiscalStatusCellRenderer;
import financeiro.manager.BoletoManager;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.Cheque;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalConsumidor;
import financeiro.printers.PrinterMatricialDefaultFinanceiro;
import financeiro.printers.UtilPrinterFinanceiro;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.ArrayList;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import jdaap.exceptions.GuiException;
import jdaap.gui.FrameConfig;
import jdaap.gui.components.data.DateUtil;
import jdaap.gui.components.loader.Loader;
import jdaap.gui.components.panel.Panel;
import jdaap.gui.components.scroll.Scroll;
import jdaap.gui.components.tabbed.Tabbed;
import jdaap.gui.components.table.CellConfig;
import jdaap.gui.components.table.ColumnRenderer;
import jdaap.gui.components.table.IChangeSelection;
import jdaap.gui.components.table.TableBase;
import jdaap.gui.messages.DateDialog;
import jdaap.gui.messages.MessagesDialog;
import jdaap.gui.reports.IFrameParametros;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

/**
 * Form screen for the payer, gated by the "cadastro.financeiro.pagador" form permission. It groups
 * the payer's boletos, installments, receipts and fiscal notes.
 */
@Permissao(type = "FORM", value = "cadastro.financeiro.pagador")
public class FrameCadastroFinanceiroPagador extends AbstractFrameCadastro implements GenericListener, IFrameParametros {

	// CONTROLE DE NOTAS FISCAIS
	private Tabbed tabNotas;

	protected TableBase tbBoletos;
	protected TableBase tbParcelas;

	/**
	 * Printing happens only when the user config enables the dot-matrix receipt printer with "SIM"
	 * and the print method is BEMATECH. An empty or null list just asks for a selection.
	 */
	public static void autenticarRecebimentos(ArrayList<TransacaoRecebimento> recebimentos, Window window) {
		if (Validate.isEmpty(recebimentos)) {
			MessagesDialog.informMessage(window, "Selecione um Recebimento!");

			return;

		} else if (Session.getConfigUsuario() != null && Session.getConfigUsuario().getUsarImpressoraMatricialParaRecibo().equals("SIM")) {
			try {
				PrinterMatricialDefaultFinanceiro ip = UtilPrinterFinanceiro.getModelPrinterSystem();
				ImpressoraController ic = ImpressoraController.getInstance();

				if (Session.getConfigUsuario().getMetodoImpressao().equals("BEMATECH")) {					
					ic.imprime(ip.getAutenticacaoRecebimentos(recebimentos, Session.getOrganizacao(), Session.getUsuario()));					
				} else {
					MessagesDialog.informMessage(window, "No momento o recurso está disponivel somente para impressores BEMATECH");
				}

			} catch (GenericException e) {
				e.printStackTrace();

				// The exact message text is matched here. Only this case gets a guidance dialog;
				// any other GenericException is only logged.
				if (e.getMessage().equals("Nenhuma Impressora encontrada")) {
					MessagesDialog.informMessage(window, "Nenhuma Impressora encontrada. Utilize o menu Configurações > Configurações de usuário, para selecionar uma impressora padrão e outra para recibos.");

				} else {
					e.printStackTrace();
				}
			}

		} else {
			MessagesDialog.informMessage(window, "Nenhuma Impressora encontrada.\nUtilize o menu Configurações > Configurações de usuário, para selecionar \numa impressora padrão, outra para recibos e opção de impressora matricial para recibo.");
		}
	}

	/**
	 * The boleto list is reloaded from the selected installments even when the change failed, so
	 * the table always reflects the server state.
	 */
	protected void abrirBoleto() {
		Boleto boleto = (Boleto) tbBoletos.getOnlySelectedItem();

		if (boleto != null) {
			abrirBoleto(this, boleto);

			this.listarBoletos(tbParcelas.getSelectedItens());
		}
	}

	protected void actionGetLinkBoleto() {
		final Boleto boleto = (Boleto) tbBoletos.getOnlySelectedItem();

		if (boleto == null) {
			MessagesDialog.informMessage(this, "Selecione um boleto bancário");
			return;
		}

		// A link is generated only for boletos in ABERTO status.
		if (!"ABERTO".equals(boleto.getStatus())) {
			MessagesDialog.informMessage(this, "Este boleto bancário não está ABERTO.");
			return;
		}

		final Perfil perfil = lovPagador.getObject();

		if (perfil == null) {
			MessagesDialog.informMessage(this, "Selecione um pagador");
			return;
		}

		// The lookup and token creation run through a Loader that cannot be cancelled. Any failure
		// is shown to the user.
		Loader loader = new Loader(this) {
			@Override
			public void executaAtividade(Object obj) throws GuiException {
				try {
					Cliente cliente = new Cliente();
					cliente.setIdCliente(perfil.getIdCliente());

					// The base URL comes from the Cliente row of the selected payer's profile.
					// Without a URL there, no link is built.
					cliente = (Cliente) with().findByOnlyPrimaryKey(cliente, Session.getUsuario());

					if (Validate.isEmpty(cliente.getUrlDNS())) {
						MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "A URL da API do servidor no JACAD não foi cadastrado no cliente");
						return;
					}

					// The token is created for the "boleto" scope and this boleto's id. The URL is
					// the urified client URL, then the fixed API path, then the token.
					String token = with(AccessTokenManager.class).createTokenJWT("boleto", boleto.getIdBoleto());
					String url = StringUtil.urify(cliente.getUrlDNS()) + "academico/api/v3/financeiro/boletos/dados-boleto/link/" + token;

					FrameCadastroFinanceiroLinkBoleto frame = new FrameCadastroFinanceiroLinkBoleto(FrameCadastroFinanceiroPagador.this, true, url);
					new FrameConfig(frame);
				} catch (Exception e) {
					e.printStackTrace();
					MessagesDialog.showException(FrameCadastroFinanceiroPagador.this, e);
				}
			}

			@Override
			public String getStringItem(Object obj, int index) {
				return "Gerando link...";
			}

			@Override
			public void finish() {
			}
		};

		loader.permiteCancelar(false);
		loader.execute();
	}

	/**
	 * Returns the same boleto, without calling the server, if it is already ABERTO. Returns the
	 * updated boleto on success, or null after showing the error. Callers must handle null.
	 */
	public static Boleto abrirBoleto(Window window, Boleto boleto) {
		if ("ABERTO".equals(boleto.getStatus())) {
			MessagesDialog.warningMessage("Este Boleto já está ABERTO!");
			return boleto;
		}

		try {
			BoletoManager bm = (BoletoManager) FacadeFactoryLocal.newInstance(BoletoManager.class);
			boleto = bm.abrirBoleto(boleto, Session.getUsuario());

			return boleto;

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

		return null;
	}

	protected void alterarStatusBoletoRecebido() {
		Boleto boleto = (Boleto) tbBoletos.getOnlySelectedItem();

		if (boleto != null) {
			alterarStatusBoletoRecebido(this, boleto);

			listarBoletos(tbParcelas.getSelectedItens());
		}
	}

	/**
	 * Same contract as abrirBoleto: returns the unchanged boleto if it is already RECEBIDO, the
	 * updated one on success, and null after showing the error.
	 */
	public static Boleto alterarStatusBoletoRecebido(Window window, Boleto boleto) {
		if ("RECEBIDO".equals(boleto.getStatus())) {
			MessagesDialog.warningMessage("Este Boleto já está RECEBIDO");
			return boleto;
		}

		try {
			BoletoManager bm = (BoletoManager) FacadeFactoryLocal.newInstance(BoletoManager.class);
			boleto = bm.alterarStatusBoletoRecebido(boleto, Session.getUsuario());

			return boleto;

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(window, e);
		}

		return null;
	}

	protected void alterarDataLiquidacao() {
		TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

		if (tr != null) {
			DateDialog dd = new DateDialog(this, "Alterar Data Liquidação", "Informe a data de liquidação:");
			Timestamp data = dd.getTimestamp();

			if (data == null) {
				return;
			}

			// Only the date parts are compared, so a same-day liquidation at any hour is accepted.
			// For example, a receipt on 10/05 with liquidation on 09/05 is rejected, while 10/05
			// passes.
			if (DateUtil.compareOnlyDates(tr.getDataRecebimento(), data) > 0) {
				MessagesDialog.informMessage(this, "Não é possível informar a data de liquidação menor que a data do recebimento/pagamento");
				return;
			}

			try {
				ObjectManager om = FacadeFactoryLocal.newInstance(ObjectManager.class);
				// The date is set and the basic data is stamped with the current user before the
				// update, so both are persisted together.
				tr.setDataLiquidacao(data);
				tr.setDadosBasicos(Session.getUsuario(), false);
				om.update(tr, Session.getUsuario());
				// Reloads the lists so the new liquidation date shows.
				listarItens();

			} catch (RemoteException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);

			} catch (GenericException e) {
				e.printStackTrace();
				MessagesDialog.showException(this, e);
			}

		} else {
			MessagesDialog.informMessage(this, "Selecione um recebimento/pagamento");
		}
	}

	private void visualizarDadosChequeRecebimento() {
		TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um recebimento/pagamento");
			return;
		}

		if (tr.getIdCheque() == null) {
			MessagesDialog.informMessage(this, "O recebimento selecionado não está associado a um cheque");
			return;
		}

		try {
			Cheque cheque = new Cheque();
			cheque.setIdCheque(tr.getIdCheque());
			cheque = (Cheque) with().findByPrimaryKey(cheque, Session.getUsuario());

			FrameCadastroCheque2 frame = new FrameCadastroCheque2(this, true, cheque);
			GuiSecurity.show(this, frame);

		} catch (Exception e) {
			// Failures here are only logged, and no dialog is shown.
			e.printStackTrace();
		}
	}

	protected void registrarBoletoRecebimento() {
		TransacaoRecebimento tr = (TransacaoRecebimento) tbRecebimentos.getOnlySelectedItem();

		if (tr == null) {
			MessagesDialog.informMessage(this, "Selecione um recebimento/pagamento");
			return;
		}

		// A null result means the user cancelled the input, so nothing is changed.
		Integer idBoleto = MessagesDialog.inputInteger(this, "Informe o código do boleto:", "Boleto", null);

		if (idBoleto == null) {
			return;
		}

		try {
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(idBoleto);
			boleto = (Boleto) with().findByPrimaryKey(boleto, Session.getUsuario());

			if (boleto == null) {
				MessagesDialog.informMessage(this, "Boleto não encontrato");
				return;
			}

			// Links the receipt to the boleto by id. The previous link, if any, is overwritten.
			tr.setIdBoletoRecebimento(boleto.getIdBoleto());
			tr.setDadosBasicos(Session.getUsuario(), false);
			with().update(tr, Session.getUsuario());

			listarItens();

		} catch (Exception e) {
			e.printStackTrace();
			MessagesDialog.showException(this, e);
		}
	}

	protected TableBase tbRecebimentos;
	protected PagadorLov lovPagador;

	/**
	 * The table is cleared first, so with no payer, or a payer without a profile id, it stays
	 * empty. Query errors are only logged.
	 */
	protected void listarNFSe() {
		tbNfse.clear();
		final Perfil tomador = lovPagador.getObject();

		if (tomador == null || tomador.getIdPerfil() == null) {
			return;
		}

		try {
			NotaFiscal nf = new NotaFiscal();
			nf.setIdPerfilTomador(tomador.getIdPerfil());
			final ArrayList<NotaFiscal> notas = with().findByOthersFields(nf, Session.getUsuario(), null, "", null);

			// setDados is posted to the Swing event thread, so the table is never filled directly
			// from this method.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tbNfse.setDados(notas);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected TableBase tbNfse;

	protected Panel panelNfse;
	protected Botao btVisualizarNfse;

	/**
	 * tabNotas must already exist before this runs, because the panel is added to it and a
	 * listener is attached.
	 */
	protected void initTabNfse() {
		ArrayList<CellConfig> columns = new ArrayList<CellConfig>(0);
		columns.add(new CellConfig("Nr.", "$nr", Integer.valueOf(50)));
		columns.add(new CellConfig("Cód.", "idNotaFiscal", Integer.valueOf(80)));
		columns.add(new CellConfig("Número", "numero", Integer.valueOf(60)));
		columns.add(new CellConfig("Lote", "lote", Integer.valueOf(60)));
		columns.add(new CellConfig("Discr. Serviços", "discriminacaoServico", Integer.valueOf(220)));
		columns.add(new CellConfig("NFSE Status", "nfseStatus", Integer.valueOf(120)));
		columns.add(new CellConfig("Valor Serviços", "valorServicos", Integer.valueOf(100)));
		columns.add(new CellConfig("Base Cálculo", "valorBaseCalculo", Integer.valueOf(100)));
		columns.add(new CellConfig("Valor Deduções", "valorDeducoes", Integer.valueOf(100)));
		columns.add(new CellConfig("Desc. Incond.", "valorDescontoIncondicionado", Integer.valueOf(100)));
		columns.add(new CellConfig("Desc. Cond.", "valorDescontoCondicionado", Integer.valueOf(100)));
		columns.add(new CellConfig("Alíq. ISS", "aliquotaIss", Integer.valueOf(90)));
		columns.add(new CellConfig("Valor ISS", "valorIss", Integer.valueOf(100)));
		columns.add(new CellConfig("Valor ISS Retido", "valorIssRetido", Integer.valueOf(100)));
		columns.add(new CellConfig("Fator Ded. Base Cal.", "baseCalculoFatorDeducao", Integer.valueOf(100)));
		columns.add(new CellConfig("Perc. Red. Base Cal.", "baseCalculoPercentualReducao", Integer.valueOf(100)));
		columns.add(new CellConfig("Dt. Emissão", "dataEmissao", Integer.valueOf(80)));
		columns.add(new CellConfig("Competência", "dataCompetencia", Integer.valueOf(90)));
		columns.add(new CellConfig("NFS-e Autorização", "dataAutorizacao", Integer.valueOf(80)));
		columns.add(new CellConfig("NFS-e Cancelamento", "dataCancelamento", Integer.valueOf(80)));
		columns.add(new CellConfig("NFSE Retorno", "retorno", Integer.valueOf(150)));
		columns.add(new CellConfig("NFSE Handle", "handle", Integer.valueOf(70)));
		columns.add(new CellConfig("NFSE ID. Integração", "idIntegracao", Integer.valueOf(70)));
		columns.add(new CellConfig("NFSE Mot. Cancel.", "motivoCancelamento", Integer.valueOf(200)));
		columns.add(new CellConfig("Serviço", "_descricaoServico", Integer.valueOf(180)));
		columns.add(new CellConfig("Us. Emissão", "_usuarioEmissao", Integer.valueOf(110)));
		columns.add(new CellConfig("Organização", "_descricaoOrg", Integer.valueOf(150)));
		columns.add(new CellConfig("Situação", "situacao", Integer.valueOf(70)));
		tbNfse = new TableBase(columns, true);
		tbNfse.setAutoresizeOff();
		// A double click runs the same action as the Detalhar button, including its selection
		// check.
		tbNfse.addMouse2Click(new IChangeSelection() {
			@Override
			public void onChangeSelection() {
				btVisualizarNfse.doClick();
			}
		});
		// Competência is shown as month/year only.
		tbNfse.getColumn("Competência").setCellRenderer(new ColumnRenderer("MM/yyyy"));
		tbNfse.getColumn("NFSE Status").setCellRenderer(new NotaFiscalStatusCellRenderer());
		tbNfse.getColumn("Situação").setCellRenderer(new StatusCellRenderer());

		// The button carries the "modulo.nfse.nota.fiscal.editar.nfse" permission key.
		btVisualizarNfse = new Botao(this, "Detalhar NFS-e", null, 'D', "modulo.nfse.nota.fiscal.editar.nfse");
		btVisualizarNfse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (tbNfse.getOnlySelectedItem() == null) {
					MessagesDialog.informMessage(FrameCadastroFinanceiroPagador.this, "Selecione uma NFS-e");
					return;
				}

				FrameCadastroNotaFiscal frame = new FrameCadastroNotaFiscal(FrameCadastroFinanceiroPagador.this, true);
				frame.setObjeto((NotaFiscal) tbNfse.getOnlySelectedItem());
				GuiSecurity.show(FrameCadastroFinanceiroPagador.this, frame);
			}
		});

		panelNfse = new Panel();
		Scroll scroll = new Scroll(tbNfse);
		scroll.setPreferredSize(500, 400);
		panelNfse.add(scroll, this.grid().pos(0, 0).fill().expandAll());
		panelNfse.add(btVisualizarNfse, this.grid().pos(1, 0).west());

		tabNotas.add("NFS-e", panelNfse);

		// The NFS-e list loads only when its tab is selected, and it is queried again each time
		// that tab is reselected.
		tabNotas.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				// The title must match the "NFS-e" used in tabNotas.add. If one is renamed, the
				// list silently stops loading.
				if ("NFS-e".equals(tabNotas.getTitleAt(tabNotas.getSelectedIndex()))) {
					listarNFSe();
				}
			}
		});
	}

	protected TableBase tbNfe;

	/**
	 * Same pattern as listarNFSe, but for NotaFiscalConsumidor: clear the table, skip when there
	 * is no payer profile, fill on the event thread, and only log errors.
	 */
	protected void listarNFe() {
		tbNfe.clear();
		final Perfil tomador = lovPagador.getObject();

		if (tomador == null || tomador.getIdPerfil() == null) {
			return;
		}

		try {
			NotaFiscalConsumidor nf = new NotaFiscalConsumidor();
			nf.setIdPerfilTomador(tomador.getIdPerfil());
			final ArrayList<NotaFiscalConsumidor> notas = with().findByOthersFields(nf, Session.getUsuario(), null, "", null);

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					tbNfe.setDados(notas);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
