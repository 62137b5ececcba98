/*
 * Manages boleto registrations against several external payment gateways. It registers, checks
 * payment, cancels, imports payments by date range, downloads PDFs and books the resulting
 * receipts and fee payables. Gateway work goes either through an object built by
 * BoletoGatewayFactory or through the PJBank, Maxipago, Banco do Brasil, Asaas, Getnet and Cielo
 * service singletons. Payment data moves from the gateway into a BoletoRegistro (status, values,
 * dates), then into a BoletoRegistroPagamento row, and finally through processarPagamento and
 * realizarRecebimentoBoleto, which receive the linked transactions. Date-range imports queue
 * payment rows in the shared BoletoGatewayPool, which verificaPagamento also reads and removes
 * from, and most write methods open, commit and close their own Transaction only when none is
 * passed in.
 */
package financeiro.manager.impl.boleto;

import base.beansutils.FinanceiroUtil;
import base.docs.engine.DocumentPDFProcessor;
import base.exception.RetryableOperationException;
import base.manager.config.ApplicationBaseManager;
import base.manager.job.FilaProcessamentoManager;
import base.manager.notificacao.NotificacaoSistemaManager;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.job.FilaProcessamentoPriority;
import base.persistencia.tables.notificacao.NotificacaoSistema;
import base.persistencia.tables.notificacao.NotificacaoUsuario;
import base.persistencia.tables.notificacao.NotificacaoUsuarioJacadConfiguracao;
import base.persistencia.tables.notificacao.builder.GeradorNotificacacao;
import base.persistencia.tables.notificacao.builder.NotificacaoBuilder;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.server.ServerUtilities;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.lowagie.text.DocumentException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.json.impl.provider.entity.JSONArrayProvider;

import financeiro.boleto.BoletoGeral;
import financeiro.jobs.FinanceiroJobRoutines;
import financeiro.manager.BoletoManager;
import financeiro.manager.TransacaoManager;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.BoletoGatewayException;
import financeiro.manager.impl.swa.pay.boleto.BoletoGatewayFactory;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.AgenciaConta;
import financeiro.persistencia.tables.Boleto;
import financeiro.persistencia.tables.BoletoInstrucaoBancaria;
import financeiro.persistencia.tables.BoletoRemessa;
import financeiro.persistencia.tables.BoletoTransacao;
import financeiro.persistencia.tables.FormaPagamento;
import financeiro.persistencia.tables.ITransacaoItem;
import financeiro.persistencia.tables.PlanoConta;
import financeiro.persistencia.tables.RateioCentroCusto;
import financeiro.persistencia.tables.Transacao;
import financeiro.persistencia.tables.TransacaoBaixa;
import financeiro.persistencia.tables.TransacaoEncargo;
import financeiro.persistencia.tables.TransacaoItem;
import financeiro.persistencia.tables.TransacaoRecebimento;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroLog;
import financeiro.persistencia.tables.boleto.BoletoRegistroPagamento;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.notificacao.NotificacaoFinanceiroSwaPayRegistrosRejeitados;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.asaas.AsaasService;
import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;
import financeiro.webservice.asaas.cobranca.AsaasConsultaCobranca;
import financeiro.webservice.bb.boleto.BancoDoBrasilServiceImpl;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoConsultaByDatasResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoDetalhamentoResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilListagemBoletoResponse;
import financeiro.webservice.cielo.CieloBoletoBancoBrasilValidate;
import financeiro.webservice.cielo.CieloServiceImpl;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.maxipago.DataContract.Reports.Record;
import financeiro.webservice.maxipago.DataContract.Reports.ReportResult;
import financeiro.webservice.maxipago.MaxipagoServiceImpl;
import financeiro.webservice.pjbank.PJBankServiceImpl;
import financeiro.webservice.pjbank.transientes.PJBankResponseBoletoPagamento;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.NotImplementedException;

import swa.persistency.DataModulo;
import swa.persistency.Transaction;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Persistence helpers such as findByPrimaryKey, findByOnlyPrimaryKey, findByOthersFields, insert,
 * bulkInsert, update and searchByQuery come from ObjectManagerImpl. The only instance state is the
 * payment manager field below; the payment pool is reached through the BoletoGatewayPool
 * singleton.
 */
public class BoletoGatewayManagerImpl extends ObjectManagerImpl implements BoletoGatewayManager {

	/**
	 * Marker returned by verificaInformacao and verificaPagamento when PJBank reports the
	 * registration as rejected or returns nothing at all. Otherwise those methods return an empty
	 * string, so callers can compare against this value to decide whether to warn about
	 * rejections.
	 */
	public static final String NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS = "NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS";

	/**
	 * Resolved from the server cache when the manager is built. It is passed to
	 * BoletoGatewayFactory for every gateway object created here, and it supplies the OAuth
	 * configuration and valid tokens used for Banco do Brasil and Getnet calls.
	 */
	private SwaPayManager swaPayManager = ObjectManagerServerCache.getInstance().getInstance(SwaPayManager.class);

	public BoletoGatewayManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Batch entry point: the user and the list are checked once, then each boleto goes through the
	 * single-item overload independently. An exception on one item is printed and swallowed so the
	 * rest still run, which means callers get no per-item outcome and must read the stored status
	 * and log rows instead.
	 */
	@Override
	public void autorizarBoletos(List<BoletoRegistro> boletos, Usuario usuario, String baseUrl) throws RemoteException, GenericException, BoletoGatewayException {

		if (usuario == null || usuario.getIdUsuario() == null || usuario.getId_org() == null || boletos == null) {
			throw new GenericException("Parâmetros obrigatórios não informados");
		}

		for (BoletoRegistro br : boletos) {
			try {
				autorizarBoletos(br, usuario, baseUrl);				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void autorizarBoletos(BoletoRegistro bol, Usuario usuario, String baseUrl) throws RemoteException, GenericException, BoletoGatewayException {

		// A null boleto, a missing registro id or a user without id ends in the GenericException
		// at the bottom. The batch overload also requires id_org, but this overload does not check
		// it.
		if (bol != null && bol.getIdBoletoRegistro() != null && usuario != null && usuario.getIdUsuario() != null) {


			ApplicationBaseManager ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			// When this server's name does not validate against the name stored with the boleto,
			// the method returns silently, without writing a log row or changing status.
			if (!ab.validaServerName(bol.get_serverName())) {
				return;
			}

			try {


				// Reloads the row so that the status check and everything after it work on stored
				// data rather than on the caller's copy. Only AGUARDANDO_AUTORIZACAO goes on; any
				// other status returns quietly, so a repeated call for an already processed boleto
				// does nothing.
				bol = super.findByOnlyPrimaryKey(bol, usuario);

				if (bol == null || bol.getIdBoletoRegistro() == null) {
					throw new GenericException("Nenhum boleto encontrado para a autorização");
				}
				if (!BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.equals(bol.getStatus())) {
					return;
				}

				// A boleto that already has a remittance file name is not sent to the API. It is
				// moved to REGISTRO_REMESSA with the file name kept in statusApi, and the update
				// is saved right away.
				if (!Validate.isNullOrEmpty(bol.get_arquivoRemessa())) {
					bol.setStatus(BoletoRegistroStatus.REGISTRO_REMESSA);
					bol.setStatusApi("Boleto possui remessa gerada. " + bol.get_arquivoRemessa());
					super.update(bol, usuario);
					return;
				}

				// Fees, discounts and instructions must load before the gateway call. A failure
				// here becomes a GenericException, and the outer catch writes it to the registro
				// log before rethrowing.
				try {
					bol = calculaEncargosDescontosInstrucoes(bol, usuario);
				} catch (Exception e) {
					throw new GenericException("Erro ao carregar encargos e descontos: " + e.getMessage());
				}

				// Captured before registrar, which may change the status, so that the retry paths
				// below can put the boleto back into the queue state it had.
				BoletoRegistroStatus statusOld = bol.getStatus();

				ISwaPayBoletoGateway gateway = BoletoGatewayFactory.getInstance().create(swaPayManager, bol.get_gateway());

				try {

					bol = gateway.registrar(bol, usuario, baseUrl);

				} catch (RetryableOperationException ex) {
					bol.setStatus(statusOld);
					bol.setQuantidadeTentativas(bol.getQuantidadeTentativas() + 1);

					bol.setDadosBasicos(usuario, false);
					super.update(bol, usuario);

					throw new BoletoGatewayException(ex);

				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure marks the boleto REJEITADO by default. The stored return
					// message is the exception text, or a fixed hint when the text is empty.
					bol.setStatus(BoletoRegistroStatus.REJEITADO);
					String errorMessage = e.getMessage();

					// Only messages naming an unknown host, a name-resolution failure or a connect
					// timeout get a retry budget. Any other error leaves the boleto REJEITADO.
					if (errorMessage != null && (errorMessage.contains("Name or service not known") || errorMessage.contains("ConnectTimeoutException") || errorMessage.contains("UnknownHostException"))) {
						// Allows six network retries. With quantidadeTentativas at 5 the boleto
						// goes back to its old status with count 6; on the next network failure 6
						// > 5, so it stays REJEITADO.
						if (bol.getQuantidadeTentativas() <= 5) {
							bol.setStatus(statusOld);
							bol.setQuantidadeTentativas(bol.getQuantidadeTentativas() + 1);
						}
					}

					if (!Validate.isNullOrEmpty(errorMessage)) {
						bol.setMensagemRetorno(errorMessage);
					} else {
						bol.setMensagemRetorno("Erro durante a operação de registro. Verifique os Logs do Registro:" + e.getMessage());
					}

					insertLog(bol, e.getMessage(), "ERRO", usuario);
				}

				// Saved on every non-retryable path, whether the gateway succeeded or failed, so
				// the new status and return message are stored before the follow-up steps.
				bol.setDadosBasicos(usuario, false);
				super.update(bol, usuario);

				// On success, the gateway's nosso número with its check digit and the barcode are
				// copied onto the linked Boleto. Each is copied only when the gateway returned it,
				// so existing values are kept otherwise.
				if (BoletoRegistroStatus.AUTORIZADO.equals(bol.getStatus())) {
					Boleto boleto = new Boleto();
					boleto.setIdBoleto(bol.getIdBoleto());
					boleto = super.findByPrimaryKey(boleto, usuario);
					if (bol.getNossoNumero() != null) {
						boleto.setNossoNumero(bol.getNossoNumero());
						boleto.setDigitoVerificador(bol.getDigitoVerificador());
					}
					if (bol.getCodigoBarras() != null) {
						boleto.setCodigoBarras(bol.getCodigoBarras());
					}
					boleto.setDadosBasicos(usuario, false);
					super.update(boleto, usuario);
				}

				// Rejections notify users only in the production environment. The values the
				// Runnable needs are copied into final locals, and the work runs later through
				// ServerUtilities.invokeLater, so a notification failure is printed there and does
				// not affect this call.
				if (BoletoRegistroStatus.REJEITADO.equals(bol.getStatus()) && IBoletoGateway.PRODUCAO.equals(bol.get_ambiente())) {
					final Integer idBoletoGateway = bol.getIdBoletoGateway();
					final String nossoNumero = bol.getNossoNumero();
					final Integer idOrg = bol.get_idOrgBoleto();
					ServerUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							try {
								notificarSobreBoletosRejeitados(idBoletoGateway, usuario, idOrg, nossoNumero);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

			} catch (Exception e) {
				// Outer handler: writes the message to the registro log, ignoring any logging
				// error, and rethrows the original exception. This includes the
				// BoletoGatewayException from the retry path, so a retryable failure leaves both
				// an updated attempt count and a log row.
				e.printStackTrace();

				try {
					insertLog(bol, "Erro: " + e.getMessage(), "ERRO", usuario);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				throw e;
			}
		} else {
			throw new GenericException("Nenhum registro informado para autorizar os boletos");
		}
	}

	/**
	 * Loads the remittance-style calculation for the boleto and copies interest, fine, up to three
	 * discounts and the bank instructions onto the registro, then attaches the transaction motive.
	 * Interest given per DIA is multiplied by 30 with six decimals: 0.05 per day becomes 1.5 for
	 * both juros and jurosPercentual. Per MES, juros is the formatted rate while jurosPercentual
	 * keeps the raw rate.
	 */
	private BoletoRegistro calculaEncargosDescontosInstrucoes(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
		BoletoRemessa boletoRemessa = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class).calculaInstrucoesBoletoRemessa(new BoletoRemessa(bol.getIdBoleto()), usuario);
		if (boletoRemessa != null) {

			// Calcular valores juros e mora
			if (TransacaoEncargo.DIA.equals(boletoRemessa.getValorJurosPeriodo()) && boletoRemessa.getPercentualJuros() != null) {
				bol.setJuros(FinanceiroUtil.format2Casas(FinanceiroUtil.multiplica(boletoRemessa.getPercentualJuros(), 30.0, 6)));
				bol.setJurosPercentual(FinanceiroUtil.format2Casas(FinanceiroUtil.multiplica(boletoRemessa.getPercentualJuros(), 30.0, 6)));
			} else if (TransacaoEncargo.MES.equals(boletoRemessa.getValorJurosPeriodo()) && boletoRemessa.getPercentualJuros() != null) {
				bol.setJuros(FinanceiroUtil.format2Casas(boletoRemessa.getPercentualJuros()));
				bol.setJurosPercentual(boletoRemessa.getPercentualJuros());
			}
			// The period type is copied even when no interest percentage was given, so the
			// registro always reflects the remittance setting.
			bol.setValorJurosPeriodo(boletoRemessa.getValorJurosPeriodo());

			if (boletoRemessa.getPercentualMulta() != null) {
				bol.setMulta(FinanceiroUtil.format2Casas(boletoRemessa.getPercentualMulta()));
			}

			// descontos com a mesma data são somados no desconto anterior

			if (boletoRemessa.getValorDescontos() != null) {
				bol.setDescontos(FinanceiroUtil.format2Casas(boletoRemessa.getValorDescontos()));
				if (boletoRemessa.getDataDesconto() != null) {
					int diasDesconto = DateUtil.diferencaDias(bol.get_dataVencimento(), boletoRemessa.getDataDesconto());
					// Discount days are stored as zero or negative whatever the order
					// diferencaDias uses. For example, a discount date five days before the due
					// date gives a magnitude of 5 and stores -5.
					bol.setDiasdesconto(Math.abs(diasDesconto) * -1);
					bol.setDatadesconto(boletoRemessa.getDataDesconto());
				}
			}

			if (boletoRemessa.getValorDescontos2() != null) {
				// When the second discount shares its date with the first, its value is added into
				// the first slot with two decimals, and the second slot is left empty.
				if (DateUtil.compareOnlyDates(boletoRemessa.getDataDesconto2(), boletoRemessa.getDataDesconto()) == 0) {
					bol.setDescontos(FinanceiroUtil.soma(bol.getDescontos(), boletoRemessa.getValorDescontos2(), 2));
				} else {

					bol.setDescontos2(FinanceiroUtil.format2Casas(boletoRemessa.getValorDescontos2()));

					if (boletoRemessa.getDataDesconto2() != null) {
						int diasDesconto2 = DateUtil.diferencaDias(bol.get_dataVencimento(), boletoRemessa.getDataDesconto2());
						bol.setDiasdesconto2(Math.abs(diasDesconto2) * -1);
						bol.setDatadesconto2(boletoRemessa.getDataDesconto2());
					}
				}
			}

			if (boletoRemessa.getValorDescontos3() != null) {
				// The third discount merges into slot one or slot two when its date matches
				// theirs; only a distinct date fills slot three with its own negative day count.
				if (DateUtil.compareOnlyDates(boletoRemessa.getDataDesconto3(), boletoRemessa.getDataDesconto()) == 0) {
					bol.setDescontos(FinanceiroUtil.soma(bol.getDescontos(), boletoRemessa.getValorDescontos3(), 2));

				} else if (DateUtil.compareOnlyDates(boletoRemessa.getDataDesconto3(), boletoRemessa.getDataDesconto2()) == 0) {
					bol.setDescontos2(FinanceiroUtil.soma(bol.getDescontos2(), boletoRemessa.getValorDescontos3(), 2));
				} else {
					bol.setDescontos3(FinanceiroUtil.format2Casas(boletoRemessa.getValorDescontos3()));

					if (boletoRemessa.getDataDesconto3() != null) {
						int diasDesconto3 = DateUtil.diferencaDias(bol.get_dataVencimento(), boletoRemessa.getDataDesconto3());
						bol.setDiasdesconto3(Math.abs(diasDesconto3) * -1);
						bol.setDatadesconto3(boletoRemessa.getDataDesconto3());
					}
				}
			}

		}

		// Each instruction's toString is joined with a trailing ';' (two instructions give
		// "A;B;"), and the instruction objects themselves are attached for gateways that need
		// them.
		if (Validate.isNotEmpty(boletoRemessa.getInstrucoesBancarias())) {

			String instrucoes = "";
			for (BoletoInstrucaoBancaria i : boletoRemessa.getInstrucoesBancarias()) {
				instrucoes += i.toString() + ";";
			}

			bol.setInstrucoes(instrucoes);
			bol.setInstrucoesBancarias(boletoRemessa.getInstrucoesBancarias());

		}

		// One row per boleto: for MATRICULA transactions the motive is the transaction's own text;
		// otherwise it is the distinct descriptions of items without a convenio, joined by
		// group_concat. Only the first result row is used.
		String query = "select " +
				"\tif(t.tipo_referencia = 'MATRICULA', " +
				"\t\tt.motivo, " +
				"\t\t(select group_concat(distinct ti.descricao) from tb_transacao_item ti where ti.id_transacao = t.id_transacao and ti.id_convenio is null) " +
				"\t) motivo from " +
				"\ttb_boleto b " +
				"\t\tjoin tb_boleto_transacao bt on bt.id_boleto = b.id_boleto " +
				"\t\tjoin tb_transacao t on t.id_transacao = bt.id_transacao where " +
				"\tb.id_boleto = " + bol.getIdBoleto() + " group by " +
				"\tb.id_boleto ";

		ArrayList<Transacao> result = searchByQuery(query, Transacao.class, usuario);
		if (!result.isEmpty()) {
			bol.set_motivoTransacao(result.get(0).getMotivo());
		}

		return bol;
	}

	/**
	 * Notifies every user whose configuration has rejeicaoBoletos = 1 and who has no unclicked
	 * notification of type SWA_PAY_REJEICAO_BOLETOS, so users who have not yet opened an earlier
	 * rejection notice are not added again. A single notification for the given organisation is
	 * then built and saved through the notification manager.
	 */
	private void notificarSobreBoletosRejeitados(Integer idBoletoGateway, Usuario usuario, Integer idOrg, final String nossoNumero) throws RemoteException, GenericException {

		NotificacaoSistemaManager manager = ObjectManagerServerCache.getInstance().newInstance(NotificacaoSistemaManager.class);

		NotificacaoUsuarioJacadConfiguracao us = new NotificacaoUsuarioJacadConfiguracao();
		us.setRejeicaoBoletos(1);

		ArrayList<NotificacaoUsuarioJacadConfiguracao> usuarios = manager.findByOthersFields(us, null);
		if (usuarios.isEmpty()) {
			return;
		}

		ArrayList<Integer> idUsuariosAseremNotificados = new ArrayList<Integer>(0);
		for (NotificacaoUsuarioJacadConfiguracao x : usuarios) {

			NotificacaoUsuario nu = new NotificacaoUsuario();
			nu.set_tipo("SWA_PAY_REJEICAO_BOLETOS");
			nu.setIdUsuario(x.getIdUsuario());

			// The extra condition counts only notifications with clicou 0 or null; a user whose
			// earlier notice was clicked becomes eligible again.
			nu = super.findByPrimaryKey(nu, usuario, " coalesce(nu.clicou,0) = 0 ");
			if (nu == null) {
				idUsuariosAseremNotificados.add(x.getIdUsuario());
			}
		}

		// Parameters use a name#value; layout, so gateway 12 becomes "idBoletoGateway#12;".
		final String parametros = "idBoletoGateway#" + idBoletoGateway + ";";
		NotificacaoBuilder builder = new NotificacaoFinanceiroSwaPayRegistrosRejeitados(idUsuariosAseremNotificados, parametros, "Os registros de um ou mais boletos foram rejeitados pelo banco.");

		GeradorNotificacacao gerador = new GeradorNotificacacao(builder, idOrg);
		gerador.buildNotificacao();

		NotificacaoSistema not = gerador.getNotificacao();

		manager.salvarNotificacao(not, usuario);
	}

	/**
	 * Each boleto is checked in its own transaction through the two-argument overload. Failures
	 * are printed and skipped, and the notification markers returned per item are discarded.
	 */
	@Override
	public void verificaPagamento(ArrayList<BoletoRegistro> boletos, Usuario usuario) throws RemoteException, GenericException {
		for (BoletoRegistro bol : boletos) {
			try {
				verificaPagamento(bol, usuario);				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Refreshes registration information without booking payments. Only the PJBank branch queries
	 * anything: gateways outside PJBank, Maxipago and Banco do Brasil commit and return an empty
	 * string, and the registro is written only when something was flagged as changed.
	 */
	@Override
	public String verificaInformacao(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {

		Transaction trxx = null;

		boolean closeConnection = false;

		String notificacoes = "";

		// trxx starts null, so this method always opens, commits and closes its own transaction.
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			trxx.startTransaction();

			if (!IBoletoGateway.PJBANK.equals(bol.get_gateway()) && !IBoletoGateway.MAXIPAGO.equals(bol.get_gateway()) && !IBoletoGateway.BOLETO_BANCO_BRASIL.equals(bol.get_gateway())) {

				// implementar outras integracoes

				if (closeConnection) {
					trxx.commitTransaction();
				}

				return notificacoes;

			}

			// A null flag becomes false, so the unboxed check further down never sees null.
			if (bol.getAlterouAlgumaInformacao() == null || !bol.getAlterouAlgumaInformacao()) {
				bol.setAlterouAlgumaInformacao(false);
			}


			PJBankResponseBoletoPagamento pjBankRetorno = null;
			Record maxipago = null;
			BancoDoBrasilBoletoDetalhamentoResponse bbBoleto = null;

			if (IBoletoGateway.PJBANK.equals(bol.get_gateway()) && bol.getIdUnico() != null) {

				BoletoGateway bg = new BoletoGateway();
				bg.setIdBoletoGateway(bol.getIdBoletoGateway());
				bg = findByOnlyPrimaryKey(bg, usuario);

				// Reloads the gateway row for the call, while the credential comes from the
				// registro. The response is mapped by callVerificaPagamentoPJBank before the
				// marker checks below.
				pjBankRetorno = PJBankServiceImpl.getInstance().consultaInformacoesBoleto(bg, bol.getCredencial(), bol.getIdUnico());
				bol = callVerificaPagamentoPJBank(bol, usuario, pjBankRetorno);

				if (pjBankRetorno != null && "rejeitado".equals(pjBankRetorno.getRegistro_sistema_bancario())) {
					notificacoes = NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS;
				}

				// With no response, the mapping call has only logged "sem resposta". Here the
				// registro is then forced to CANCELADO with API status "baixado/invalidado" and
				// the rejection marker is returned.
				if (pjBankRetorno == null) {
					notificacoes = NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS;
					bol.setStatus(BoletoRegistroStatus.CANCELADO);
					bol.setStatusApi("baixado/invalidado");
					bol.setAlterouAlgumaInformacao(true);
				}
			}

			if (bol.getAlterouAlgumaInformacao()) {

				bol.setDadosBasicos(usuario, false);
				trxx.update(bol, usuario);

			}

			if (closeConnection) {
				trxx.commitTransaction();
			}

		} catch (Exception e) {
			// Any failure writes a log row, rolls back and is rethrown wrapped in
			// GenericException. The connection is closed in finally only when this method opened
			// it.
			e.printStackTrace();

			try {
				insertLog(bol, "Erro grave ao verificar info: " + e.getMessage(), "ERRO", usuario);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {

			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}

		}

		return notificacoes;
	}

	/**
	 * Convenience overload that lets the three-argument version open and own its transaction.
	 */
	@Override
	public String verificaPagamento(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
		return verificaPagamento(bol, usuario, null);
	}

	/**
	 * Queries the boleto's gateway for payment, maps the answer onto the registro and, when it is
	 * RECEBIDO, makes sure a payment row exists and books it through processarPagamento within the
	 * same transaction. PJBank, Maxipago, Banco do Brasil, Asaas and Getnet are handled; any other
	 * gateway commits and returns an empty string. When a transaction is passed in, the caller
	 * keeps commit and close.
	 */
	@Override
	public String verificaPagamento(BoletoRegistro bol, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		if (bol.getIdBoletoRegistro() == null) {
			throw new GenericException("Informe um boleto registro");
		}

		boolean closeConnection = false;

		String notificacoes = "";

		// Only a transaction created here is committed and closed by this method. cancelar passes
		// its own, so the check and the cancellation share one unit of work.
		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			trxx.startTransaction();

			if (!IBoletoGateway.PJBANK.equals(bol.get_gateway()) && !IBoletoGateway.MAXIPAGO.equals(bol.get_gateway()) && !IBoletoGateway.BOLETO_BANCO_BRASIL.equals(bol.get_gateway()) && !IBoletoGateway.ASAAS.equals(bol.get_gateway()) && !IBoletoGateway.GETNET.equals(bol.get_gateway())) {

				// implementar outras integracoes

				if (closeConnection) {
					trxx.commitTransaction();
				}

				return notificacoes;

			}

			if (bol.getAlterouAlgumaInformacao() == null || !bol.getAlterouAlgumaInformacao()) {
				bol.setAlterouAlgumaInformacao(false);
			}


			PJBankResponseBoletoPagamento pjBankRetorno = null;
			Record maxipago = null;
			BancoDoBrasilBoletoDetalhamentoResponse bbBoleto = null;
			AsaasCobrancaConsultaUnicaResponse responseAsaas = null;

			if (IBoletoGateway.PJBANK.equals(bol.get_gateway()) && bol.getIdUnico() != null) {

				// The environment stored at registration wins over the gateway's current one, so
				// boletos registered before an environment switch are still queried where they
				// live.
				pjBankRetorno = PJBankServiceImpl.getInstance().extratoPagamentoBoleto(bol.get_credencial(), bol.getIdUnico(), bol.get_chave(), !Validate.isNullOrEmpty(bol.getAmbienteRegistro()) ? bol.getAmbienteRegistro() : bol.get_ambiente());

				bol = callVerificaPagamentoPJBank(bol, usuario, pjBankRetorno);

				if (pjBankRetorno != null && "rejeitado".equals(pjBankRetorno.getRegistro_sistema_bancario())) {
					notificacoes = NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS;
				}

				if (pjBankRetorno == null) {
					notificacoes = NOTIFICAO_PJBANK_HA_BOLETOS_REJEITADOS;
					bol.setStatus(BoletoRegistroStatus.CANCELADO);
					bol.setStatusApi("baixado/invalidado");
					bol.setAlterouAlgumaInformacao(true);
				}

			} else if (IBoletoGateway.MAXIPAGO.equals(bol.get_gateway())) {

				// Maxipago is queried only when a transaction id was stored; without it the flag
				// stays false and nothing is written.
				if (!Validate.isNullOrEmpty(bol.getMaxipagoTransactionID())) {
					maxipago = MaxipagoServiceImpl.getInstance().consultaPagamentoByTransactionId(bol.getMaxipagoTransactionID(), bol.get_maxipagoMerchantId(), bol.get_maxipagoMerchantKey(), bol.getAmbienteRegistro());
					bol = callVerificaPagamentoMaxipago(bol, usuario, maxipago);
				}

			} else if (IBoletoGateway.BOLETO_BANCO_BRASIL.equals(bol.get_gateway())) {

				if (!Validate.isNullOrEmpty(bol.getBolBBNumero())) {

					// The token comes from the OAuth configuration derived from the registro. A
					// failed detail call is logged and leaves bbBoleto null, and the mapping call
					// then logs its own no-response entry and returns the registro unchanged.
					ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(bol);
					SwaPayOAuthToken token = swaPayManager.getValidToken(oAuthConfig, usuario);

					try {
						bbBoleto = BancoDoBrasilServiceImpl.getInstance().detalharBoleto(bol, token);
					} catch(Exception e) {
						e.printStackTrace();
						if (bbBoleto == null) {
							insertLog(bol, e.getMessage(), "ERRO", usuario);
						}
					}
					bol = callVerificaPagamentoBoletoBancoBrasil(bol, usuario, bbBoleto);
				}
			} else if (IBoletoGateway.ASAAS.equals(bol.get_gateway())) {

				// An Asaas boleto without an invoice number is treated as cancelled. One with a
				// nosso número is looked up using the gateway's API token; anything else is left
				// unchanged.
				if (Validate.isNullOrEmpty(bol.getAsaasInvoiceNumber())) {
					bol.setStatus(BoletoRegistroStatus.CANCELADO);
					bol.setStatusApi(BoletoRegistroStatus.CANCELADO.toString());
					bol.setAlterouAlgumaInformacao(true);
				} else if (!Validate.isNullOrEmpty(bol.getNossoNumero())) {
					BoletoGateway bg = new BoletoGateway();
					bg.setIdBoletoGateway(bol.getIdBoletoGateway());
					bg = findByPrimaryKey(bg, usuario);	
					responseAsaas = AsaasService.getInstance().consultarCobranca(bol.getAsaasInvoiceNumber(), bol.get_ambiente(), bg.getAsaasTokenApi());
					bol = callVerificaPagamentoBoletoAsaas(bol, bg, responseAsaas, usuario);
				} else {
					bol.setAlterouAlgumaInformacao(false);
				}

			} else if (IBoletoGateway.GETNET.equals(bol.get_gateway())) {

				// Getnet is not queried here; the flag is only set so the current row is saved
				// again with refreshed basic data.
				bol.setAlterouAlgumaInformacao(true);

			}

			if (bol.getAlterouAlgumaInformacao()) {

				// The payment row is looked up in order: first the pool entry keyed by boleto id,
				// then the stored row by boleto id and nosso número, and only then built from this
				// gateway's response.
				if (BoletoRegistroStatus.RECEBIDO.equals(bol.getStatus())) {

					BoletoRegistroPagamento pagamento = BoletoGatewayPool.getInstance().getToProcessarPagamento().get(bol.getIdBoleto());

					if (pagamento == null || pagamento.getIdBoletoRegistroPagamentoPjbank() == null) {
						pagamento = new BoletoRegistroPagamento();
						pagamento.setIdBoleto(bol.getIdBoleto());
						pagamento.setNosso_numero(bol.getNossoNumero());
						pagamento = super.findByPrimaryKey(pagamento, trxx, usuario);
						if (pagamento == null || pagamento.getIdBoletoRegistroPagamentoPjbank() == null) {
							if (IBoletoGateway.PJBANK.equals(bol.get_gateway())) {
								pagamento = new BoletoRegistroPagamento(pjBankRetorno, bol.getIdBoletoGateway(), bol.getIdBoleto(), usuario);
							} else if (IBoletoGateway.MAXIPAGO.equals(bol.get_gateway())) {
								pagamento = new BoletoRegistroPagamento(maxipago, bol.getIdBoletoGateway(), bol.getValor(), bol.get_pagador(), usuario);
							} else if (IBoletoGateway.BOLETO_BANCO_BRASIL.equals(bol.get_gateway())) {
								pagamento = BoletoRegistroPagamento.fromBancoDoBrasilVerificaPagamento(bbBoleto, bol, usuario);
							} else if (IBoletoGateway.ASAAS.equals(bol.get_gateway())) {
								pagamento = new BoletoRegistroPagamento(responseAsaas, bol.getIdBoletoGateway(), responseAsaas.getValue(), bol.get_pagador(), usuario, bol);
							}
							// A newly built row is inserted already marked PROCESSADO.
							// processarPagamento skips only when the stored registro is also
							// RECEBIDO, and the registro is written below only after it runs, so a
							// first-time receipt is still booked.
							pagamento.setSituacaoProcessamento(BoletoRegistroPagamento.PROCESSADO);
							pagamento.setIdBoletoRegistro(bol.getIdBoletoRegistro());
							trxx.insert(pagamento, usuario);

							BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
							ppproxy.setIdBoletoRegistro(bol.getIdBoletoRegistro());
							// Reloaded by registro id to obtain the generated key, because
							// processarPagamento rejects a payment without
							// idBoletoRegistroPagamentoPjbank.
							pagamento = super.findByPrimaryKey(ppproxy, trxx, usuario);
						}
					}

					// Removed from the pool before booking, so the pooled entry is not processed a
					// second time from there.
					BoletoGatewayPool.getInstance().getToProcessarPagamento().remove(pagamento.getIdBoleto());
					processarPagamento(this, pagamento, usuario, "Recebido via SWA.PAY Boleto - Via Verificação", trxx);

				}

				bol.setDadosBasicos(usuario, false);
				trxx.update(bol, usuario);

			}


			if (closeConnection) {
				trxx.commitTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

			try {
				insertLog(bol, "Erro grave ao verificar pgto: " + e.getMessage(), "ERRO", usuario);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {

			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}

		}

		return notificacoes;
	}

	/**
	 * Only RECEIVED, RECEIVED_IN_CASH and DUNNING_RECEIVED count as paid. Other statuses change
	 * the registro only when the charge was anticipated, marking COBRANCA_ANTECIPADA.
	 */
	private BoletoRegistro callVerificaPagamentoBoletoAsaas(BoletoRegistro registro, BoletoGateway gt , AsaasCobrancaConsultaUnicaResponse response, Usuario usuario) throws RemoteException, GenericException {

		if (!StringUtil.in(response.getStatus(), new Object[] {"RECEIVED","RECEIVED_IN_CASH","DUNNING_RECEIVED"})) {
			System.out.println("BoletoGatewayManagerImpl.callVerificaPagamentoBoletoAsaas()" + "O boleto ainda não foi recebido no ASAAS [" + response.getStatus() + "]");
			if (response.isAnticipated()) {
				registro.setIsCobrancaAntecipada(1);
				registro.setStatus(BoletoRegistroStatus.COBRANCA_ANTECIPADA);
				registro.setAlterouAlgumaInformacao(true);
			}
			return registro;
		}

		// The fee is the gross value minus the net value, for example 100.00 and 98.01 give 1.99.
		// The credit date comes from paymentDate and the payment date from clientPaymentDate.
		double tarifa = FinanceiroUtil.subtrai(response.getValue(), response.getNetValue(), 2);
		registro.setStatus(BoletoRegistroStatus.RECEBIDO);
		registro.setValorTarifa(tarifa);
		registro.setValorRecebido(response.getValue());
		registro.setDataCredito(response.getPaymentDate());
		registro.setDataPagamento(response.getClientPaymentDate());
		registro.setAlterouAlgumaInformacao(true);		
		return registro;
	}

	private BoletoRegistro callVerificaPagamentoBoletoBancoBrasil(BoletoRegistro bol, Usuario usuario, BancoDoBrasilBoletoDetalhamentoResponse bbBoleto) throws RemoteException, GenericException {

		if (bbBoleto == null) {
			insertLog(bol, "Erro verificando pagamento (sem resposta)", "ERRO", usuario);
			return bol;
		}

		// apenas títulos liquidados (estado 06) com valor creditado ao cedente

		if (bbBoleto.getCodigoEstadoTituloCobranca() != 6) {
			return bol;
		} else if (bbBoleto.getValorCreditoCedente() == null || bbBoleto.getValorCreditoCedente() <= 0) {
			return bol;
		}

		Date dataPagamento = null;
		Date dataCredito = null;

		// A liquidation date of "01.01.0001" is treated as no credit date. Dates come as
		// dd.MM.yyyy, and a parse failure logs and returns the registro unchanged.
		if (bbBoleto.getDataCreditoLiquidacao() != null && !"01.01.0001".equals(bbBoleto.getDataCreditoLiquidacao())) {
			try {
				dataCredito = DateUtil.getSQLDate(new SimpleDateFormat("dd.MM.yyyy").parse(bbBoleto.getDataCreditoLiquidacao()));
			} catch (Exception e) {
				insertLog(bol, e.getMessage(), "ERRO", usuario);
				return bol;
			}
		}

		if (bbBoleto.getDataRecebimentoTitulo() != null) {
			try {
				dataPagamento = DateUtil.getSQLDate(new SimpleDateFormat("dd.MM.yyyy").parse(bbBoleto.getDataRecebimentoTitulo()));
			} catch (Exception e) {
				insertLog(bol, e.getMessage(), "ERRO", usuario);
				return bol;
			}
		}

		Double valorPagoSacado = null;

		if ((bbBoleto.getSacado() == null || bbBoleto.getSacado().getValorPagoSacado() == null || bbBoleto.getSacado().getValorPagoSacado() <= 0) && (bbBoleto.getValorPagoSacado() == null || bbBoleto.getValorPagoSacado() <= 0)) {
			return bol;
		}

		// prioriza o valor pago informado no sacado

		valorPagoSacado = bbBoleto.getSacado() != null && bbBoleto.getSacado().getValorPagoSacado() != null && bbBoleto.getSacado().getValorPagoSacado() > 0 ? bbBoleto.getSacado().getValorPagoSacado() : bbBoleto.getValorPagoSacado();

		// The fee is the paid value minus the amount credited to the account holder, so 150.00
		// paid and 147.50 credited give 2.50.
		Double tarifa = 0D;

		if (bbBoleto.getValorCreditoCedente() != null) {
			tarifa = FinanceiroUtil.subtrai(valorPagoSacado, bbBoleto.getValorCreditoCedente(), 2);
		}

		// A payment arriving for a registro that is not AUTORIZADO first goes through the
		// cancelled-boleto check, which can reopen the local boleto so the receipt can be booked.
		if (!BoletoRegistroStatus.AUTORIZADO.equals(bol.getStatus())) {
			callVerificaBoletoCancelado(bol, usuario);
		}

		bol.setStatus(BoletoRegistroStatus.RECEBIDO);
		bol.setValorTarifa(tarifa);
		bol.setValorRecebido(valorPagoSacado);
		bol.setDataCredito(dataCredito);
		bol.setDataPagamento(dataPagamento);
		bol.setAlterouAlgumaInformacao(true);

		return bol;
	}

	/**
	 * When the local Boleto is CANCELADO but the bank reports payment, the other ABERTO boletos of
	 * the same transaction are cancelled and this one is reopened, making the paid slip the active
	 * one. Errors are printed and swallowed, so the payment mapping continues either way.
	 */
	private void callVerificaBoletoCancelado(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {

		Boleto boleto = new Boleto();
		boleto.setIdBoleto(bol.getIdBoleto());
		boleto = findByOnlyPrimaryKey(boleto, usuario);
		if (Boleto.CANCELADO.equals(boleto.getStatus())) {
			try {
				BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

				String query = " select " +
						"\t\tb.*, " +
						"\t\tmr.id_boleto_gateway _idBoletoGateway  from " +
						"\t\ttb_boleto b " +
						"\t\tjoin tb_boleto_transacao bt on bt.id_boleto = b.id_boleto " +
						"\t\tjoin tb_metodo_recebimento mr on mr.id_metodo_recebimento = b.id_metodo_recebimento  where " +
						"\t\tbt.id_transacao = ( " +
						"\t\t\tselect" +
						"\t\t\t\ttbt.id_transacao " +
						"\t\t\tfrom" +
						"\t\t\t\ttb_boleto_transacao tbt " +
						"\t\t\twhere " +
						"\t\t\t\ttbt.id_boleto = " + bol.getIdBoleto() + " \t " +
						"\t\t)\t " +
						"\tand b.status = 'ABERTO'  group by " +
						"\t\tb.id_boleto ";

				ArrayList<Boleto> result = searchByQuery(query, Boleto.class, usuario);

				bm.cancelarBoletos(result, usuario);
				bm.abrirBoleto(boleto, usuario);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private BoletoRegistro callVerificaPagamentoMaxipago(BoletoRegistro bol, Usuario usuario, Record maxipago) throws RemoteException, GenericException, ParseException {

		if (maxipago == null) {
			insertLog(bol, "Erro verificando pagamento (sem resposta)", "ERRO", usuario);
			return bol;
		}

		// Records that are not "Boleto Payment", have no boleto number or carry a different nosso
		// número are logged and ignored, so a mismatched report never marks this registro paid.
		if (maxipago.getTransactionType() == null || !"Boleto Payment".equals(maxipago.getTransactionType())) {
			insertLog(bol, "Erro verificando pagamento (transaction type invalid)", "ERRO", usuario);
			return bol;
		}

		if (Validate.isNullOrEmpty(maxipago.getBoletoNumber())) {
			insertLog(bol, "Erro verificando pagamento (nosso numero invalido)", "ERRO", usuario);
			return bol;
		}

		if (!maxipago.getBoletoNumber().equals(bol.getNossoNumero())) {
			insertLog(bol, "Erro verificando pagamento:  Nosso número não correspondem", "ERRO", usuario);
			return bol;
		}

		if (Validate.isNullOrEmpty(maxipago.getPaidAmount())) {
			return bol;
		}

		// Thousands separators are removed before parsing, so "1,234.56" becomes 1234.56. A
		// missing or non-positive paid amount means not yet paid.
		double paidAmount = Double.parseDouble(maxipago.getPaidAmount().replaceAll(",", ""));

		if (paidAmount <= 0) {
			return bol;
		}

		double bankFee = 0;

		if (!Validate.isNullOrEmpty(maxipago.getBankFee())) {
			bankFee = Double.parseDouble(maxipago.getBankFee().replaceAll(",", ""));
			// The bank fee is added back to the paid amount: paid 98.00 with fee 2.00 records
			// 100.00 received and 2.00 as tarifa.
			paidAmount += bankFee;
		}

		if (paidAmount == bankFee) {
			return bol;
		}

		String status = MaxipagoServiceImpl.getStatusDescricaoMaxipago(maxipago.getTransactionState());
		// A change in the translated transaction state alone flags the registro as changed, even
		// when the payment date is still missing and the method returns below.
		if (!status.equals(bol.getStatusApi())) {
			bol.setAlterouAlgumaInformacao(true);
		}

		double netAmount = 0;
		if (!Validate.isNullOrEmpty(maxipago.getNetAmount())) {
			netAmount = Double.parseDouble(maxipago.getNetAmount().replaceAll(",", ""));
		}

		if (Validate.isNullOrEmpty(maxipago.getDateOfPayment())) {
			return bol;
		}

		Date dataPagamento = DateUtil.getSQLDate(new SimpleDateFormat("yyyy-MM-dd").parse(maxipago.getDateOfPayment()));

		Date dataCredito = null;
		if (!Validate.isNullOrEmpty(maxipago.getDateOfFunding())) {
			dataCredito = DateUtil.getSQLDate(new SimpleDateFormat("yyyy-MM-dd").parse(maxipago.getDateOfFunding()));
		}

		bol.setStatus(BoletoRegistroStatus.RECEBIDO);
		bol.setValorTarifa(bankFee);
		bol.setValorRecebido(paidAmount);
		bol.setDataCredito(dataCredito);
		bol.setDataPagamento(dataPagamento);

		bol.setAlterouAlgumaInformacao(true);

		return bol;
	}

	/**
	 * Maps a PJBank payment statement onto the registro. Each mismatch or missing piece (no
	 * response, no order number, different nosso número) only writes a log row. A rejected
	 * registration becomes REJEITADO; a write-off not settled through pix becomes CANCELADO and
	 * also cancels the local Boleto; otherwise API status, info link and rejection reason are
	 * synced and a full payment marks RECEBIDO.
	 */
	private BoletoRegistro callVerificaPagamentoPJBank(BoletoRegistro bol, Usuario usuario, PJBankResponseBoletoPagamento retorno) throws RemoteException, GenericException {

		if (retorno != null) {

			if (retorno.getPedido_numero() != null) {

				if (retorno.getNosso_numero().equals(bol.getNossoNumero())) {

					if ("rejeitado".equals(retorno.getRegistro_sistema_bancario())) {

						bol.setAlterouAlgumaInformacao(true);

						bol.setStatus(BoletoRegistroStatus.REJEITADO);
						bol.setMensagemRetorno(retorno.getRegistro_rejeicao_motivo());

						insertLog(bol, "Registro Rejeitado pelo Emissor: " + retorno.getRegistro_rejeicao_motivo(), "ERRO", usuario);
						return bol;

					} else if ("baixado".equals(retorno.getRegistro_sistema_bancario())) {

						// A write-off settled through pix is not a cancellation; it falls through
						// to the payment fields below so the receipt can be recorded.
						if (!"Liquidado via pix.".equalsIgnoreCase(retorno.getForma_liquidacao())) {

							bol.setAlterouAlgumaInformacao(true);

							bol.setStatus(BoletoRegistroStatus.CANCELADO);
							bol.setMensagemRetorno(retorno.getRegistro_rejeicao_motivo());
							insertLog(bol, "Registro Baixado pelo Emissor", "ERRO", usuario);

							Boleto boleto = new Boleto();
							boleto.setIdBoleto(bol.getIdBoleto());
							boleto = super.findByPrimaryKey(boleto, usuario);

							ArrayList<Boleto> bols = new ArrayList<Boleto>();
							bols.add(boleto);

							BoletoManager manager = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);
							manager.cancelarBoletos(bols, usuario);

							return bol;
						}
					}

					if (!bol.getStatusApi().equals(retorno.getRegistro_sistema_bancario())) {
						// An empty register status from the bank is stored as "erro-consulta" so
						// the comparison on the next check still has a value.
						bol.setStatusApi(Validate.isNullOrEmpty(retorno.getRegistro_sistema_bancario()) ? "erro-consulta" : retorno.getRegistro_sistema_bancario());
						bol.setAlterouAlgumaInformacao(true);
					}

					if (retorno.getLink_info() != null && !retorno.getLink_info().equals(bol.getLinkInfo())) {
						bol.setLinkInfo(retorno.getLink_info());
						bol.setAlterouAlgumaInformacao(true);
					}

					if (retorno.getRegistro_rejeicao_motivo() != null) {
						if (!retorno.getRegistro_rejeicao_motivo().equals(bol.getRegistroRejeicaoMotivo())) {
							bol.setAlterouAlgumaInformacao(true);
							bol.setRegistroRejeicaoMotivo(retorno.getRegistro_rejeicao_motivo());
						}
					}

					// Payment counts only when paid value, payment date and fee are all present; a
					// partial statement leaves the status as it was.
					if (retorno.getValor_pago() != null && retorno.getDataPagamento() != null && retorno.getValor_tarifa() != null) {
						bol.setStatus(BoletoRegistroStatus.RECEBIDO);
						bol.setValorTarifa(retorno.getValor_tarifa());
						bol.setValorRecebido(retorno.getValor_pago());
						bol.setDataCredito(retorno.getDataCredito());
						bol.setDataPagamento(retorno.getDataPagamento());

						bol.setAlterouAlgumaInformacao(true);
					}
				} else {
					insertLog(bol, "Erro verificando pagamento:  Nosso número não correspondem", "ERRO", usuario);
				}

			} else {
				insertLog(bol, "Erro verificando pagamento:  Retorno do Nosso número nulo", "ERRO", usuario);
			}

		} else {
			insertLog(bol, "Erro verificando pagamento (sem resposta)", "ERRO", usuario);
		}

		return bol;
	}

	/**
	 * Reconciles a PJBank registro with the bank in a transaction of its own: it fetches
	 * registration and payment data, picks the new status, may cancel the boleto's receipt, its
	 * payment row and linked credit transactions, and marks the inconsistency as processed. For
	 * example, if PJBank reports 200.00 paid while the active receipt holds 180.00, the receipt is
	 * cancelled, the payment row is deleted and the registro returns to AGUARDANDO_AUTORIZACAO.
	 */
	@Override
	public void ajustarRecebimentosPjBank(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {

		Transaction trxx = null;

		boolean closeConnection = false;

		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			trxx.startTransaction();

			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);


			// The early returns for a missing registro or a non-PJBank gateway happen before any
			// write; the connection is still closed in finally.
			bol = findByOnlyPrimaryKey(bol, trxx, usuario);
			if (bol == null) {
				return;
			}

			if (!IBoletoGateway.PJBANK.equals(bol.get_gateway())) {

				// implementar outras integracoes

				return;

			}

			PJBankResponseBoletoPagamento pjBankRetorno = null;

			if (bol != null && (IBoletoGateway.PJBANK.equals(bol.get_gateway()) || bol.getIdUnico() != null)) {

				boolean isCancelarBoleto = false;
				boolean isCancelarRecebimento = false;

				BoletoGateway gateway = new BoletoGateway();
				gateway.setIdBoletoGateway(bol.getIdBoletoGateway());
				gateway = findByOnlyPrimaryKey(gateway, usuario);

				PJBankResponseBoletoPagamento dadosBoleto = PJBankServiceImpl.getInstance().consultaInformacoesBoleto(gateway, gateway.getCredencial(), bol.getIdUnico());

				System.out.println("dadosBoleto " + dadosBoleto);

				if (dadosBoleto == null) {
					isCancelarBoleto = true;
				}

				if (dadosBoleto != null && !Validate.isNullOrEmpty(dadosBoleto.getLink_info()) && Validate.isNullOrEmpty(bol.getLinkInfo())) {
					bol.setLinkInfo(dadosBoleto.getLink_info());
				}

				pjBankRetorno = PJBankServiceImpl.getInstance().extratoPagamentoBoleto(gateway.getCredencial(), bol.getIdUnico(), gateway.getChave(), !Validate.isNullOrEmpty(bol.getAmbienteRegistro()) ? bol.getAmbienteRegistro() : bol.get_ambiente());

				BoletoTransacao bt = new BoletoTransacao();
				bt.setIdBoleto(bol.getIdBoleto());
				// trs holds every active receipt of the boleto's transaction, newest first, while
				// tr is the active receipt tied to this boleto as its receiving slip.
				bt = tm.findByPrimaryKey(bt, usuario);

				TransacaoRecebimento tr = new TransacaoRecebimento();
				tr.setIdTransacao(bt.getIdTransacao());
				tr.setStatus("ATIVO");
				ArrayList<TransacaoRecebimento> trs = tm.findByOthersFields(tr, usuario, "", "tr.data_criacao desc", null);

				tr = new TransacaoRecebimento();
				tr.setIdBoletoRecebimento(bol.getIdBoleto());
				tr.setStatus("ATIVO");
				tr = tm.findByPrimaryKey(tr, trxx, usuario);

				// The receipt is cancelled when there is no statement, when the statement carries
				// no payment data, when it is a non-pix write-off, or when the paid value differs
				// from the boleto's active receipt.
				if (pjBankRetorno == null || ((pjBankRetorno.getValor_pago() == null && pjBankRetorno.getDataPagamento() == null && pjBankRetorno.getValor_tarifa() == null) || ("baixado".equals(pjBankRetorno.getRegistro_sistema_bancario()) && !"Liquidado via pix.".equalsIgnoreCase(pjBankRetorno.getForma_liquidacao()))) || (tr != null && pjBankRetorno.getValor_pago() != null && !pjBankRetorno.getValor_pago().equals(tr.getValorRecebido()))) {
					isCancelarRecebimento = true;
				}

				// se nao tiver consulta -> cancelar boleto
				// se nao tiver pagamento -> ajustar boleto para aguardando autorizacao
				// se tiver recebimento -> cancela

				if (isCancelarBoleto) {
					bol.setStatus(BoletoRegistroStatus.CANCELADO);
					bol.setObsIntegracao("Atualizado para cancelado por inconsistência com a PJBank");
					bol.setMensagemRetorno("Atualizado para cancelado por inconsistência com a PJBank");
				} else if (!isCancelarRecebimento) {
					bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
				} else {
					bol.setStatus(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO);
				}

				if (isCancelarRecebimento) {

					// With several active receipts, all are first written INATIVO. They are then
					// written ATIVO again in list order, except the boleto's own receipt, which is
					// cancelled instead.
					if (!Validate.isEmpty(trs) && trs.size() > 1) {
						for (TransacaoRecebimento transacaoRecebimento : trs) {
							transacaoRecebimento.setStatus("INATIVO");
							trxx.update(transacaoRecebimento, usuario);
						}

						for (TransacaoRecebimento transacaoRecebimento : trs) {
							if (tr != null && Validate.eq(transacaoRecebimento.getIdTransacaoRecebimento(), tr.getIdTransacaoRecebimento())) {
								transacaoRecebimento.setStatus("ATIVO");
								tm.cancelarRecebimento(transacaoRecebimento, "Ajuste inconsistência de Boletos PJBank - Manual", DateUtil.getTimestamp(), usuario, trxx, false);
							} else {
								transacaoRecebimento.setStatus("ATIVO");
								trxx.update(transacaoRecebimento, usuario);
							}

						}
					} else if (tr != null) {
						tm.cancelarRecebimento(tr, "Ajuste inconsistência de Boletos PJBank - Manual", DateUtil.getTimestamp(), usuario, trxx, false);
					}

					// The payment row is removed, so a later PJBank date-range import, which
					// inserts only rows whose nosso número is not stored, can add it again.
					BoletoRegistroPagamento brp = new BoletoRegistroPagamento();
					brp.setIdBoleto(bol.getIdBoleto());
					brp = findByPrimaryKey(brp, trxx, null);
					if (brp != null) {
						trxx.delete(brp, usuario);
					}

					if (BoletoRegistroStatus.RECEBIDO.equals(bol.getStatus()) && !isCancelarBoleto) {
						bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
					}

					// Only when the bank had no record at all is the local Boleto itself set to
					// CANCELADO inside this transaction.
					if (isCancelarBoleto) {
						Boleto boleto = findById(Boleto.class, bol.getIdBoleto(), trxx, usuario);
						boleto.setStatus(Boleto.CANCELADO);
						boleto.setDadosBasicos(usuario, false);
						trxx.update(boleto, usuario);
					}

				}

				// transacoes credito
				if (tr != null) {
					// Credit transactions whose CREDITO items reference the receipt's transaction
					// are cancelled whenever tr exists, even when the receipt itself was kept.
					String query = "select " +
							"\t* from " +
							"\ttb_transacao t " +
							"\t\tjoin tb_transacao_item ti on t.id_transacao = ti.id_transacao where " +
							"\tti.id_referencia = " + tr.getIdTransacao() + " " +
							"\tand ti.tipo = 'CREDITO' " +
							"\tand t.origem = 'CREDITO' ";

					ArrayList<Transacao> result = searchByQuery(query, trxx, Transacao.class, usuario);
					for (Transacao transacao : result) {
						tm.cancelarTransacao(transacao, "Ajuste inconsistência de Boletos PJBank - Manual", false, usuario, trxx);
					}
				}

				// The flag is written in every PJBank path that reaches here, so the registro is
				// recorded as reconciled whichever outcome was chosen.
				bol.setPjBankInconsistenciaProcessada(1);
				trxx.update(bol, usuario);
			}

			if (closeConnection) {
				trxx.commitTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

			try {
				insertLog(bol, "Erro grave ao verificar info: " + e.getMessage(), "ERRO", usuario);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {

			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}

		}
	}

	@Override
	public void addBoletoRegistroPagamentoPjbankToPool(BoletoRegistroPagamento registro) throws RemoteException, GenericException {
		BoletoGatewayPool.getInstance().addToProcessarPagamento(registro);
	}

	/**
	 * Cancels a list in one shared transaction and skips Getnet boletos. Any failure rolls back
	 * every cancellation in the batch, unlike the per-item handling in autorizarBoletos.
	 */
	@Override
	public void cancelar(ArrayList<BoletoRegistro> boletos, Usuario usuario) throws RemoteException, GenericException {
		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();
			for (BoletoRegistro bol : boletos) {
				if (!IBoletoGateway.GETNET.equals(bol.get_gateway())) {
					this.cancelar(bol, usuario, trxx);
				}

			}
			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();

			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {

			try {
				trxx.closeConnection();
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}

		}

	}

	@Override
	public void cancelar(BoletoRegistro bol, Usuario usuario) throws RemoteException, GenericException {
		cancelar(bol, usuario, null);
	}

	/**
	 * Cancels one registro at its gateway after checking for payment. A non-validating server name
	 * returns quietly after printing, and missing boleto or user data throws.
	 */
	private void cancelar(BoletoRegistro bol, Usuario usuario, Transaction trxx) throws RemoteException, GenericException {
		if (bol != null && bol.getIdBoletoRegistro() != null && usuario != null && usuario.getIdUsuario() != null) {

			ApplicationBaseManager ab = ObjectManagerServerCache.getInstance().getInstance(ApplicationBaseManager.class);
			if (!ab.validaServerName(bol.get_serverName())) {
				System.out.println("BoletoGatewayManagerImpl.cancelar() -> servername não configurado igual ao que está no gateway.");
				return;
			}

			boolean closeConnection = false;
			if (trxx == null) {
				trxx = DataModulo.newTransaction();
				closeConnection = true;
			}

			try {
				trxx.startTransaction();

				// Payment is checked first in the same transaction, so a boleto already paid at
				// the bank is booked instead of cancelled.
				verificaPagamento(bol, usuario, trxx);

				// Reloaded because verificaPagamento may have changed the status; only a row still
				// in AGUARDANDO_CANCELAMENTO is sent to the gateway.
				bol = super.findByOnlyPrimaryKey(bol, trxx, usuario);

				if (BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO.equals(bol.getStatus())) {

					ISwaPayBoletoGateway gateway = BoletoGatewayFactory.getInstance().create(swaPayManager, bol.get_gateway());

					try {
						bol = gateway.cancelar(bol, usuario);

						// An anticipated charge keeps whatever status the gateway set, instead of
						// being forced to CANCELADO.
						if (!Validate.eq(bol.getIsCobrancaAntecipada(), 1)) {
							bol.setStatus(BoletoRegistroStatus.CANCELADO);
							bol.setStatusApi(BoletoRegistroStatus.CANCELADO.toString());
						}
					} catch (Exception e) {
						e.printStackTrace();

						String msg = e.getMessage();

						// A "Boleto em processamento" error keeps the status the registro had, so
						// it stays eligible for another attempt; any other error becomes
						// ERRO_CANCELAMENTO. In both cases a log row is written and the registro
						// is saved.
						if (msg == null || !msg.contains("Boleto em processamento")) {
							bol.setStatus(BoletoRegistroStatus.ERRO_CANCELAMENTO);
						}

						insertLog(bol, "Erro ao cancelar: " + e.getMessage(), "ERRO", usuario);
					}

					bol.setDadosBasicos(usuario, false);
					trxx.update(bol, usuario);
				}

				if (closeConnection) {
					trxx.commitTransaction();
				}

			} catch (Exception e) {
				e.printStackTrace();

				try {
					insertLog(bol, "Erro cancelando boleto: " + e.getMessage(), "ERRO", usuario);
				} catch (Exception e2) {
					e2.printStackTrace();
				}

				try {
					trxx.rollbackTransaction();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}

				throw new GenericException(e);
			} finally {

				try {
					if (closeConnection) {
						trxx.closeConnection();
					}
				} catch (SQLException e1) {
					e1.printStackTrace();
					throw new GenericException(e1);
				}

			}

		} else {
			throw new GenericException("Boleto Registro não informado");
		}
	}

	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {

		if (BoletoGateway.PJBANK.equals(gateway.getGateway())) {
			return callConsultaPagamentoByDatasPJBank(gateway, inicio, fim, usuario);
		} else if (BoletoGateway.MAXIPAGO.equals(gateway.getGateway())) {
			return callConsultaPagamentoByDatasMaxipago(gateway, inicio, fim, usuario);
		} else if (BoletoGateway.BOLETO_BANCO_BRASIL.equals(gateway.getGateway())) {
			return callConsultaPagamentoByDatasBoletoBancoBrasil(gateway, inicio, fim, usuario);
		} else if (BoletoGateway.ASAAS.equals(gateway.getGateway())) {
			return callConsultaPagamentoByDatasAsaas(gateway, inicio, fim, usuario); 
		}		

		return 0;
	}

	/**
	 * Imports Banco do Brasil payments for a period page by page. A token is fetched for each
	 * page, and the listing is matched against local registros by bank number. Paid boletos
	 * without a stored payment row are inserted and queued. Any exception ends the loop and
	 * returns the count reached so far.
	 */
	private int callConsultaPagamentoByDatasBoletoBancoBrasil(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) {
		System.out.println("THREAD CONSULTA PAGAMENTOS - callConsultaPagamentoByDatasBoletoBancoBrasil - " + gateway.getDescricao());

		int numeroNovosRegistros = 0;

		// Without an application key or an agreement number the gateway cannot be queried, so
		// nothing is imported.
		if (Validate.isNullOrEmpty(gateway.getBolBBGwDevAppKey()) || gateway.getBolBBNumeroConvenio() == null) {
			return 0;
		}

		try {

			int pagina = 0;

			do {

				ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(gateway);
				SwaPayOAuthToken token = swaPayManager.getValidToken(oAuthConfig, usuario);

				//1º buscar boletos por periodo

				BancoDoBrasilListagemBoletoResponse result = BancoDoBrasilServiceImpl.getInstance().listaBoletoPagos(gateway, inicio, fim, pagina, token);

				if (result != null && Validate.isNotEmpty(result.getBoletos())) {

					//2º localizar se tem registro

					BoletoRegistro br = new BoletoRegistro();
					br.setIdBoletoGateway(gateway.getIdBoletoGateway());

					String ids = StringUtil.commafyStringsSql(result.getBoletos(), "numeroBoletoBB");
					String where = "  br.bol_bb_numero in (" + ids + ") ";

					ArrayList<BoletoRegistro> inTable = super.findByOthersFields(br, usuario, where, null, null);
					if (Validate.isNotEmpty(inTable)) {

						//3º verificar se os registros estão diponível para inserir

						BoletoRegistroPagamento brp = new BoletoRegistroPagamento();
						brp.setIdBoletoGateway(gateway.getIdBoletoGateway());

						String registros = StringUtil.commafyIds(inTable, "idBoleto");
						where = "  brpp.id_boleto in (" + registros + ") ";

						ArrayList<BoletoRegistroPagamento> pagamentoInTable = super.findByOthersFields(brp, usuario, where, null, null);

						//4º montar os pagamentos ainda não registrados
						ArrayList<BoletoRegistroPagamento> toInsert = new ArrayList<BoletoRegistroPagamento>();

						inTable.forEach((registro) -> {

							Optional<BancoDoBrasilBoletoConsultaByDatasResponse> bbSearch = result.getBoletos()
									.stream()
									.filter(o -> o.getNumeroBoletoBB().equals(registro.getBolBBNumero()))
									.findFirst();

							if (bbSearch.isPresent()) {
								BancoDoBrasilBoletoConsultaByDatasResponse bb = bbSearch.get();
								if (bb.getValorPago() != null && bb.getValorPago() > 0 && !Validate.isNullOrEmpty(bb.getDataMovimento())) {

									Optional<BoletoRegistroPagamento> contains = pagamentoInTable
											.stream()
											.filter(o -> o.getBolBBNumero().equals(registro.getBolBBNumero()))
											.findFirst();
									// Only paid boletos with a movement date and no stored payment
									// row for the same bank number are imported. The detailed
									// query adds receipt date, credit date and credited value; when
									// it fails the boleto is skipped, so a later run imports it.
									if (!contains.isPresent()) {

										try {
											//consulta mais detalhada para uma melhor importação

											BancoDoBrasilBoletoDetalhamentoResponse detalhes = BancoDoBrasilServiceImpl.getInstance().detalharBoleto(registro, token);

											if (detalhes != null) {
												bb.setDataMovimento(detalhes.getDataRecebimentoTitulo());
												bb.setDataCreditoLiquidacao(detalhes.getDataCreditoLiquidacao());
												bb.setValorCreditoCedente(detalhes.getValorCreditoCedente());
											}

										} catch (Exception e1) {
											e1.printStackTrace();
											return;
										}

										// The title number is overwritten with the local boleto id
										// before the payment row is built from the listing entry.
										bb.setNumeroTituloCedenteCobranca(registro.getIdBoleto().toString());
										toInsert.add(BoletoRegistroPagamento.fromBancoDoBrasilConsultaByDatas(bb, registro, usuario));
									}

								}
							}

						});

						//5º inserir os pagamentos ainda não registrados

						ArrayList<BoletoRegistroPagamento> inseridos = new ArrayList<BoletoRegistroPagamento>();

						if (Validate.isNotEmpty(toInsert)) {
							for (BoletoRegistroPagamento aux : toInsert) {
								BoletoRegistroPagamento pag = new BoletoRegistroPagamento();
								pag.setIdBoletoGateway(aux.getIdBoletoGateway());
								pag.setIdBoleto(aux.getIdBoleto());

								// Checked again by gateway, boleto and bank number just before
								// each insert, so a row stored since pagamentoInTable was read is
								// not duplicated. The bank number is escaped before it enters the
								// condition.
								pag = findByPrimaryKey(pag, usuario, " brpp.bol_bb_numero = '" + escapeSqlString(aux.getBolBBNumero()) + "' ");
								if (pag == null) {
									aux = insert(aux, usuario);
									inseridos.add(aux);
									numeroNovosRegistros++;
								}
							}
						}

						//6º processar em lote os pagamentos para o recebimento

						inseridos.forEach((pp) -> {
							try {

								// adiciona para processar
								if (BoletoGatewayPool.getInstance().getToProcessarPagamento().size() <= BoletoGatewayPool.maxPoolSize.intValue()) {

									BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
									ppproxy.setIdBoleto(pp.getIdBoleto());
									ppproxy.setId_unico(pp.getId_unico());
									ppproxy.setIdBoletoGateway(pp.getIdBoletoGateway());

									ppproxy = super.findByPrimaryKey(ppproxy, usuario);
									BoletoGatewayPool.getInstance().addToProcessarPagamento(ppproxy);

								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						});

					}

				}

				//control para paginação
				if (result != null && result.getIndicadorContinuidade() != null && "s".equals(result.getIndicadorContinuidade().toLowerCase())) {
					// A continuity flag of "S" in any case moves to the returned next index;
					// anything else sets -1 and ends the loop.
					pagina = result.getProximoIndice();
				} else {
					pagina = -1;
				}


			} while (pagina != -1);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return numeroNovosRegistros;

	}

	/**
	 * Imports Maxipago boleto payments for a period. For each report page, the inner loop asks for
	 * up to ten blocks of 100 records: 0–100, then 101–200, then 201–300, and so on, stopping
	 * early when a block comes back empty. Only boleto payments that have no matching stored row
	 * and map to an existing local Boleto are inserted and queued. Errors end the run and return
	 * the count so far.
	 */
	private int callConsultaPagamentoByDatasMaxipago(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) {

		int numeroNovosRegistros = 0;

		if (Validate.isNullOrEmpty(gateway.getMaxipagoMerchantId()) || Validate.isNullOrEmpty(gateway.getMaxipagoMerchantKey())) {
			return 0;
		}

		try {

			int pagina = 1;
			int totalPages = 1;
			String pageToken = null;

			do {

				List<Record> result = new ArrayList<Record>();
				Integer startRecordNumber = new Integer(0);
				Integer endRecordNumber = new Integer(100);
				Integer quantLoop = new Integer(0);
				ReportResult resultado = new ReportResult();

				do {
					resultado = MaxipagoServiceImpl.getInstance().extratoPorDatas(gateway, inicio, fim, pagina, pageToken, startRecordNumber, endRecordNumber);

					if (resultado.getRecords() == null || resultado.getRecords().getRecord() == null) {
						break;
					}

					startRecordNumber = endRecordNumber + 1;
					endRecordNumber += 100;
					result.addAll(resultado.getRecords().getRecord());
					quantLoop++;
				} while (quantLoop < 10);

				if (!Validate.isEmpty(result)) {

					// Only "Boleto Payment" records are kept, and the page token for the next page
					// is taken from the last block's result.
					result = result.stream().filter(p -> "Boleto Payment".equals(p.getTransactionType())).collect(Collectors.toList());

					pageToken = resultado.getResultSetInfo().getPageToken();

					BoletoRegistroPagamento brp = new BoletoRegistroPagamento();
					brp.setIdBoletoGateway(gateway.getIdBoletoGateway());

					String transactionIds = StringUtil.commafyIds(result, "transactionId");
					String pedidos = StringUtil.commafyIds(result, "referenceNumber");
					String where = " brpp.maxipago_transaction_id in (" + transactionIds + ") and brpp.pedido_numero in (" + pedidos + ")";

					ArrayList<BoletoRegistroPagamento> inTable = super.findByOthersFields(brp, usuario, where, null, null);
					ArrayList<BoletoRegistroPagamento> toInsert = new ArrayList<BoletoRegistroPagamento>();

					if (Validate.isNotEmpty(result)) {
						result.forEach(u -> {
							// A record counts as already stored when either its boleto number or
							// its reference number matches a stored row.
							boolean contains = inTable.stream().filter(o -> o.getNosso_numero().equals(u.getBoletoNumber()) || o.getPedido_numero().equals(u.getReferenceNumber())).findFirst().isPresent();

							// A new row needs a reference number, a paid amount and a payment
							// date; an unparsable amount is inserted as 0.0 after the error is
							// printed.
							if (!contains && !Validate.isNullOrEmpty(u.getReferenceNumber()) && !Validate.isNullOrEmpty(u.getPaidAmount()) && !Validate.isNullOrEmpty(u.getDateOfPayment())) {

								Double valor = Double.valueOf(0D);

								if (!Validate.isNullOrEmpty(u.getPaidAmount())) {
									try {
										valor = Double.parseDouble(u.getPaidAmount());
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}

								BoletoRegistroPagamento brpInsert = new BoletoRegistroPagamento(u, gateway.getIdBoletoGateway(), valor, u.getBillingName(), usuario);
								if (brpInsert.getIdBoleto() != null) {
									try {
										Boleto bol = super.findByPrimaryKey(new Boleto(brpInsert.getIdBoleto()), usuario);
										if (bol != null) {
											toInsert.add(brpInsert);
										}
									} catch (RemoteException | GenericException e1) {
										e1.printStackTrace();
									}
								}
							}
						});
					}

					if (Validate.isNotEmpty(toInsert)) {
						// Bulk-inserted in batches of 100, and the count grows by the whole list
						// size.
						super.bulkInsert(toInsert, null, 100, usuario);
						numeroNovosRegistros += toInsert.size();
					}

					// segunda parte para processar os itens inseridos
					toInsert.forEach(pp -> {
						try {

							// adiciona para processar
							if (BoletoGatewayPool.getInstance().getToProcessarPagamento().size() <= BoletoGatewayPool.maxPoolSize.intValue()) {

								BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
								ppproxy.setIdBoleto(pp.getIdBoleto());
								ppproxy.setNosso_numero(pp.getNosso_numero());
								ppproxy.setIdBoletoGateway(pp.getIdBoletoGateway());

								ppproxy = super.findByPrimaryKey(ppproxy, usuario);
								BoletoGatewayPool.getInstance().addToProcessarPagamento(ppproxy);

							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					});
				}

				// The page total is read once, from the first response that reports it. Paging
				// continues while the page number is below the total and a token exists; otherwise
				// 0 ends the loop.
				if (totalPages == 1 && !Validate.isNullOrEmpty(resultado.getResultSetInfo().getNumberOfPages())) {
					totalPages = Integer.parseInt(resultado.getResultSetInfo().getNumberOfPages());
				}

				if (pagina < totalPages && !Validate.isNullOrEmpty(pageToken)) {
					pagina++;
				} else {
					pagina = 0;
				}

			} while (pagina != 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return numeroNovosRegistros;
	}

	/**
	 * Imports PJBank payments for a period in pages of 50. Statement rows are matched against
	 * stored payment rows by nosso número. New rows are inserted only when a local registro with
	 * that nosso número exists, while existing rows receive their original ids once. New and
	 * stored rows that are not PROCESSADO are then queued. Errors end the run and return the count
	 * so far.
	 */
	private int callConsultaPagamentoByDatasPJBank(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) {

		int numeroNovosRegistros = 0;

		if (Validate.isNullOrEmpty(gateway.getCredencial()) || Validate.isNullOrEmpty(gateway.getChave())) {
			return 0;
		}

		try {

			int pagina = 1;

			do {

				List<PJBankResponseBoletoPagamento> result = PJBankServiceImpl.getInstance().extratoPagamentoBoleto(gateway.getCredencial(), gateway.getChave(), true, inicio, fim, gateway.getAmbiente(), pagina);

				if (!Validate.isEmpty(result)) {

					BoletoRegistroPagamento brp = new BoletoRegistroPagamento();
					brp.setIdBoletoGateway(gateway.getIdBoletoGateway());

					String pedidos = StringUtil.commafyStringsSql(result, "pedido_numero");
					String where = "  brpp.pedido_numero in (" + pedidos + ") ";

					ArrayList<BoletoRegistroPagamento> inTable = super.findByOthersFields(brp, usuario, where, null, null);

					ArrayList<BoletoRegistro> boletosInTable = super.findByOthersFields(new BoletoRegistro(), usuario, " br.numero_pedido_pjbank in (" + pedidos + ") ", null, null);
					ArrayList<BoletoRegistroPagamento> toInsert = new ArrayList<BoletoRegistroPagamento>();

					if (Validate.isNotEmpty(result)) {
						result.forEach(u -> {

							// Rows without an order number, a register status or a due date are
							// skipped entirely.
							if (Validate.isNullOrEmpty(u.getPedido_numero()) || Validate.isNullOrEmpty(u.getRegistro_sistema_bancario()) || Validate.isNullOrEmpty(u.getData_vencimento())) {
								return;
							}

							Optional<BoletoRegistroPagamento> contains = inTable.stream().filter(o -> o.getNosso_numero().toString().equals(u.getNosso_numero())).findFirst();
							if (!contains.isPresent()) {

								// insert

								Optional<BoletoRegistro> containsBoleto = boletosInTable.stream().filter(o -> o.getNossoNumero().toString().equals(u.getNosso_numero())).findFirst();
								if (containsBoleto.isPresent()) {
									BoletoRegistro boleto = containsBoleto.get();
									toInsert.add(new BoletoRegistroPagamento(u, gateway.getIdBoletoGateway(), boleto.getIdBoleto(), usuario));
								}
							} else {
								// update
								BoletoRegistroPagamento in = contains.get();
								// Originals are filled only while the stored row has none yet, so
								// each row is updated at most once; update errors are printed and
								// the loop continues.
								if (u.getId_unico_original() != null && in.getId_unico_original() == null) {
									in.setId_unico_original(u.getId_unico_original());
									if (u.getId_unico() != null) {
										in.setId_unico(u.getId_unico());
									}

									if (u.getNosso_numero() != null) {
										in.setNosso_numero(u.getNosso_numero());
									}

									if (u.getNosso_numero_original() != null) {
										in.setNosso_numero_original(u.getNosso_numero_original());
									}
									try {
										super.update(in, usuario);
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							}
						});
					}

					if (Validate.isNotEmpty(toInsert)) {
						try {
							super.bulkInsert(toInsert, null, 50, usuario);
							numeroNovosRegistros += toInsert.size();
						} catch (Exception e) {
							// A failed bulk insert is printed with the boleto ids involved and
							// does not add to the count.
							System.out.println("Ocorreu um erro ao tentar inserir os boletos de id: " + StringUtil.commafyStringsSql(toInsert, "idBoleto"));
							e.printStackTrace();
						}
					}

					// segunda parte para processar os dados dos itens inseridos e inseridos anteriormente se estiver pendente
					inTable.addAll(toInsert);
					inTable.forEach(pp -> {
						try {

							// adiciona para processar
							if (BoletoGatewayPool.getInstance().getToProcessarPagamento().size() <= BoletoGatewayPool.maxPoolSize.intValue()) {

								BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
								ppproxy.setIdBoleto(pp.getIdBoleto());
								ppproxy.setId_unico(pp.getId_unico());
								ppproxy.setIdBoletoGateway(pp.getIdBoletoGateway());

								ppproxy = super.findByPrimaryKey(ppproxy, usuario);
								if (!Validate.eq(ppproxy.getSituacaoProcessamento(), "PROCESSADO")) {
									BoletoGatewayPool.getInstance().addToProcessarPagamento(ppproxy);
								}

							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					});

				}

				// A full page of 50 means more may follow: 120 results are read as 50, 50 and 20,
				// and the short third page ends the loop.
				if (result.size() == 50) {
					pagina++;
				} else {
					pagina = 0;
				}

			} while (pagina != 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return numeroNovosRegistros;
	}

	/**
	 * Returns the boleto PDF as an RMIFile. A null registro or one still awaiting authorization
	 * falls through to the final "still registering" error, and cancelled, received or rejected
	 * boletos are refused with their own messages. The PDF is streamed from the gateway or
	 * rendered locally for Itaú, copied into a temp file, wrapped, and the temp file deleted.
	 */
	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {

		if (registro != null && !BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.equals(registro.getStatus())) {

			if (BoletoRegistroStatus.AGUARDANDO_CANCELAMENTO.equals(registro.getStatus())) {
				throw new GenericException("O boleto solicitado foi cancelado.");
			} else if (BoletoRegistroStatus.CANCELADO.equals(registro.getStatus())) {
				throw new GenericException("O boleto solicitado foi cancelado.");
			} else if (BoletoRegistroStatus.RECEBIDO.equals(registro.getStatus())) {
				throw new GenericException("O boleto solicitado se encontra pago.");
			} else if (BoletoRegistroStatus.REJEITADO.equals(registro.getStatus())) {
				throw new GenericException("O boleto solicitado foi rejeitado pela instituição bancária.");
			}

			// Every gateway except those starting with BOLETO_ITAU needs a stored link; without it
			// the boleto is treated as still registering with the bank.
			if (Validate.isNullOrEmpty(registro.getLinkBoleto()) && !registro.get_gateway().startsWith("BOLETO_ITAU")) {
				throw new GenericException("O boleto solicitado ainda está em processo de registro com a instituição bancária. O Boleto tem um tempo de registro entre 2 a 24 horas, aguarde até que o seu boleto fique disponível.");
			}

			File out = null;

			InputStream is = null;

			try {

				out = File.createTempFile(FilenameUtils.removeExtension("boleto_" + registro.getNossoNumero() + "_" + registro.get_idPagador()), ".pdf");

				if (IBoletoGateway.PJBANK.equals(registro.get_gateway())) {

					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
					// The PJBank PDF is fetched from the stored link with a Jersey client that has
					// POJO JSON mapping enabled, and the body is read as a raw stream.
					ClientConfig clientConfig = new DefaultClientConfig();
					clientConfig.getFeatures().put("com.sun.jersey.api.json.POJOMappingFeature", true);
					clientConfig.getClasses().add(JSONArrayProvider.App.class);
					Client client = Client.create(clientConfig);

					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
					WebResource.Builder builder = client.resource(registro.getLinkBoleto()).accept(new MediaType[] {
							MediaType.APPLICATION_JSON_TYPE }).type("application/x-www-form-urlencoded");

					Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

					is = builder.get(InputStream.class);

				} else if (IBoletoGateway.CIELO.equals(registro.get_gateway()) && IBoletoGateway.PRODUCAO.equals(registro.get_ambiente()) && "BANCO_DO_BRASIL".equals(registro.get_cieloBoletoProvider())) {

					// Cielo production boletos issued by Banco do Brasil are fetched by posting
					// the validated form fields to the bank URL, configurable through "bb.url",
					// and saving the reply into a temp file.
					CieloBoletoBancoBrasilValidate bb = CieloServiceImpl.getInstance().validateBoletoBrasilToView(registro);

					String tempFileName = Application.getInstance().getTmp() + File.separator + UUID.randomUUID().toString() + ".pdf";

					UnirestInstance unirest = Unirest.spawnInstance();

					File arquivoPdf = null;

					try {
						HttpResponse<File> response = unirest.post(Application.getInstance().url("bb.url", "https://mpag.bb.com.br/site/mpag/"))
								.field("idConv", bb.getIdConv())
								.field("refTran", bb.getRefTran())
								.field("valor", bb.getValor())
								.field("dtVenc", bb.getDtVenc())
								.field("tpPagamento", bb.getTpPagamento())
								.field("tpDuplicata", bb.getTpDuplicata())
								.field("cpfCnpj", bb.getCpfCnpj())
								.field("indicadorPessoa", bb.getIndicadorPessoa())
								.field("nome", bb.getNome())
								.field("endereco", bb.getEndereco())
								.field("cidade", bb.getCidade())
								.field("uf", bb.getUf())
								.field("cep", bb.getCep())
								.field("urlRetorno", bb.getUrlRetorno())
								.field("msgLoja", bb.getMsgLoja())
								.asFile(tempFileName);

						if (!response.isSuccess()) {
							throw new GenericException("Não foi possível fazer o download do PDF do boleto do Cielo/Banco do Brasil.");
						}

						arquivoPdf = response.getBody();
					} catch (Exception e) {
						e.printStackTrace();
						throw new GenericException(e.getMessage());
					} finally {
						unirest.shutDown();
					}

					System.out.println("file size: " + arquivoPdf.length());

					// A reply of 5000 bytes or less is not accepted as the PDF. The stored link is
					// fetched into the same temp path instead, or, without a link, an error
					// explains the likely issue-date problem.
					if (arquivoPdf.length() <= 5000) {

						if (Validate.isNullOrEmpty(registro.getLinkBoleto())) {
							throw new GenericException("Não foi possível fazer o download do PDF do boleto do Cielo/Banco do Brasil.\nVerifique se a data de emissão do boleto é maior que a data de vencimento (C008-000)");
						}

						unirest = Unirest.spawnInstance();

						try {
							HttpResponse<File> response = unirest.get(registro.getLinkBoleto()).asFile(tempFileName);
							arquivoPdf = response.getBody();
							System.out.println("file size: " + arquivoPdf.length());
						} catch (Exception e) {
							e.printStackTrace();
							throw new GenericException(e.getMessage());
						} finally {
							unirest.shutDown();
						}
					}

					if (arquivoPdf == null || arquivoPdf.length() <= 5000) {
						throw new GenericException("Não foi possível fazer o download do PDF do boleto do Cielo/Banco do Brasil.");
					}

					is = new ByteArrayInputStream(FileUtils.readFileToByteArray(arquivoPdf));
					FileUtils.deleteQuietly(arquivoPdf);

				} else if (IBoletoGateway.ASAAS.equals(registro.get_gateway())) {

					is = AsaasService.getInstance().downloadPDFBoleto(registro.getLinkBoleto());					

				} else if (IBoletoGateway.GETNET.equals(registro.get_gateway())) {

					// Getnet needs a valid OAuth token built from the gateway row, and downloads
					// by the stored payment id.
					SwaPayOAuthToken token = swaPayManager.getValidToken(swaPayManager.oAuthConfig(findById(BoletoGateway.class, registro.getIdBoletoGateway(), usuario)), usuario);
					is = GetnetService.getInstance().downloadPDFBoleto(registro.get_ambiente(), registro.getGetNetPaymentId(), token);

				} else if (IBoletoGateway.MAXIPAGO.equals(registro.get_gateway())) {

					is = MaxipagoServiceImpl.getInstance().downloadPDFBoleto(registro.getLinkBoleto());

				} else if (registro.get_gateway().startsWith("BOLETO_ITAU")) {

					// Itaú boletos are rendered locally from the Boleto rows through
					// createSinglePdf with the BoletoGeral layout.
					BoletoGatewayManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);

					Boleto bol = new Boleto(registro.getIdBoleto());

					ArrayList<Boleto> boletos = findByOthersFields(bol, usuario);

					is = new ByteArrayInputStream(bm.createSinglePdf(boletos, BoletoGeral.class, usuario));

				} else {
					throw new GenericException("Método não implementado para o gateway: " + registro.get_gateway());
				}

				OutputStream os = new FileOutputStream(out);
				try {
					IOUtils.copy(is, os);
					os.flush();
				} finally {
					os.close();
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				RMIFile f = new RMIFile(out);
				FileUtils.deleteQuietly(out);
				return f;
			} catch (Exception e) {
				e.printStackTrace();
				throw new GenericException(e);
			}
		}

		throw new GenericException("O boleto solicitado ainda está em processo de registro com a instituição bancária. O Boleto tem um tempo de registro entre 2 a 24 horas, aguarde até que o seu boleto fique disponível.");
	}

	/**
	 * Only Asaas is supported; other gateways raise the unchecked NotImplementedException. Gateway
	 * errors are printed and an empty string is returned.
	 */
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {
		String linhaDigitavel = "";

		if (!IBoletoGateway.ASAAS.equals(br.get_gateway())) {
			throw new NotImplementedException("Gateway não implementado.");
		}

		try {
			ISwaPayBoletoGateway gateway = BoletoGatewayFactory.getInstance().create(swaPayManager, br.get_gateway());
			linhaDigitavel = gateway.buscaLinhaDigitavel(br, usuario);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return linhaDigitavel;
	}

	/**
	 * Writes each PDF byte array to a temp file, merges them through DocumentPDFProcessor into
	 * another temp file, reads the merged bytes and deletes every temp file.
	 */
	public byte[] generateOnePdf(List<byte[]> listFinal) throws IOException, DocumentException {


		int i = 0;

		final ArrayList<File> sources = new ArrayList<File>(0);

		for (byte[] pdf : listFinal) {

			File tmp = File.createTempFile("yyy_" + UUID.randomUUID().toString(), ".pdf");

			FileUtils.writeByteArrayToFile(tmp, pdf);

			FileOutputStream fos = new FileOutputStream(tmp);
			fos.write(pdf);
			fos.flush();
			fos.close();

			sources.add(tmp);

			i++;
		}

		File mergedPdf = File.createTempFile("merged-boletos-pdf" + UUID.randomUUID().toString(), ".pdf");

		mergedPdf = DocumentPDFProcessor.getInstance().mergePdfs(sources, mergedPdf);

		byte[] array = Files.readAllBytes(mergedPdf.toPath());

		for (File source : sources) {
			FileUtils.deleteQuietly(source);
		}

		mergedPdf.delete();

		return array;
	}

	/**
	 * Renders each boleto through BoletoManager.imprimirBoleto under its own organisation. An
	 * empty list returns null, a single boleto returns its bytes without merging, and a merge
	 * failure is printed and returns null.
	 */
	@Override
	public byte[] createSinglePdf(final ArrayList<Boleto> withGateway, Class<? extends BoletoGeral> reportInterfaceClass, Usuario usuario) throws RemoteException, GenericException {

		System.out.println("BoletoGatewayManagerImpl.createSinglePdf() " + reportInterfaceClass);

		if (Validate.isEmpty(withGateway)) {
			return null;
		}


		List<byte[]> listFinal = new ArrayList<byte[]>();

		BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

		for (Boleto boleto : withGateway) {
			byte[] result = bm.imprimirBoleto(reportInterfaceClass, boleto, boleto.getId_org(), usuario);
			listFinal.add(result);
		}

		if (listFinal.size() == 1) {
			return listFinal.get(0);
		}

		try {
			return generateOnePdf(listFinal);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Processa o pagamento do boleto e atualiza a situação de processamento
	 * em tb_boleto_registro_pagamento.
	 */

	public static synchronized void processarPagamento(BoletoGatewayManagerImpl manager, BoletoRegistroPagamento pagamento, Usuario usuario, String obs, Transaction trxx) throws RemoteException, GenericException {

		// Static synchronized, like realizarRecebimentoBoleto, so all calls from any instance are
		// serialized on the class lock. It opens its own transaction only when none is given and
		// requires a payment row with its generated id.
		boolean closeConnection = false;

		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		BoletoRegistro bol = new BoletoRegistro();

		try {
			trxx.startTransaction();

			if (pagamento == null || pagamento.getIdBoletoRegistroPagamentoPjbank() == null) {
				throw new GenericException("Pagamento não encontrado");
			}

			bol.setIdBoleto(pagamento.getIdBoleto());
			bol.setIdBoletoGateway(pagamento.getIdBoletoGateway());
			// The registro is located by boleto and gateway. When none exists, the payment is
			// marked ERRO with an explanatory message instead of being booked.
			bol = manager.findByPrimaryKey(bol, trxx, usuario);

			if (bol != null) {

				// Nothing is written when the linked Boleto is no longer ABERTO, or when the
				// registro is already RECEBIDO and the payment PROCESSADO, so repeated calls book
				// a receipt only once.
				if (!Boleto.ABERTO.equals(bol.get_statusBoleto())) {
					System.out.println("BoletoGatewayManagerImpl.processarPagamento() o boleto já esta cancelado " + bol.getIdBoletoRegistro());
					return;
				} else if (BoletoRegistroStatus.RECEBIDO.equals(bol.getStatus()) && BoletoRegistroPagamento.PROCESSADO.equals(pagamento.getSituacaoProcessamento())) {
					return;
				}

				// The inner catch turns a booking failure into an ERRO payment row instead of
				// failing the call, so that status and its message are still saved and, with an
				// owned transaction, committed.
				try {

					bol.setStatusApi(pagamento.getRegistro_sistema_bancario() != null ? pagamento.getRegistro_sistema_bancario() : "sem-informacao");
					bol.setLinkInfo(pagamento.getLink_info());
					bol.setRegistroRejeicaoMotivo(pagamento.getRegistro_rejeicao_motivo());
					bol.setValorTarifa(pagamento.getValor_tarifa());
					bol.setValorRecebido(pagamento.getValor_pago());
					bol.setDataCredito(pagamento.getData_credito());
					bol.setDataPagamento(pagamento.getData_pagamento());

					realizarRecebimentoBoleto(bol, pagamento, usuario, obs, trxx);

					// A payment flagged REQUER_ATENCAO during booking keeps that situation, and
					// its message gets a prefix; otherwise it becomes PROCESSADO.
					if (BoletoRegistroPagamento.REQUER_ATENCAO.equals(pagamento.getSituacaoProcessamento())) {
						String msg = pagamento.getMsgProcessado();
						pagamento.setMsgProcessado("Recebido, no entanto requer atenção. Motivo: " + msg);
					} else {
						pagamento.setSituacaoProcessamento(BoletoRegistroPagamento.PROCESSADO);
						pagamento.setMsgProcessado("recebido com sucesso");
					}

					pagamento.setIdBoletoRegistro(bol.getIdBoletoRegistro());

				} catch (Exception e) {
					e.printStackTrace();
					pagamento.setSituacaoProcessamento(BoletoRegistroPagamento.ERRO);
					pagamento.setMsgProcessado(e.getMessage());
					pagamento.setIdBoletoRegistro(bol.getIdBoletoRegistro());
				}

				pagamento.setDadosBasicos(usuario, false);
				trxx.update(pagamento, usuario);

				// Reads the stored registro back within the same transaction. When it is RECEBIDO
				// there, its status, payment date, API status and received value are carried into
				// the row written below, so that update does not overwrite them.
				BoletoRegistro bolAtualizado = new BoletoRegistro();
				bolAtualizado.setIdBoleto(pagamento.getIdBoleto());
				bolAtualizado.setIdBoletoGateway(pagamento.getIdBoletoGateway());
				bolAtualizado = manager.findByPrimaryKey(bolAtualizado, trxx, usuario);

				if (BoletoRegistroStatus.RECEBIDO.equals(bolAtualizado.getStatus())) {
					bol.setStatus(bolAtualizado.getStatus());
					bol.setDataPagamento(bolAtualizado.getDataPagamento());
					bol.setStatusApi(bolAtualizado.getStatusApi());
					bol.setValorRecebido(bolAtualizado.getValorRecebido());
				}

				bol.setDadosBasicos(usuario, false);
				trxx.update(bol, usuario);

			} else {
				pagamento.setSituacaoProcessamento(BoletoRegistroPagamento.ERRO);
				pagamento.setMsgProcessado("Não foi encontrado o registro correspondente do pagamento do boleto.");
				pagamento.setDadosBasicos(usuario, false);
				trxx.update(pagamento, usuario);
			}

			if (closeConnection) {
				trxx.commitTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

			try {
				manager.insertLog(bol, "Erro grave ao processar pgto: " + e.getMessage(), "ERRO", usuario);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {

			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}

		}
	}

	/**
	 * Books a boleto payment against its active transactions. The boleto's transactions are found
	 * directly or through the first BoletoTransacao link. Agreement, cancellation or write-off
	 * situations stop with an error. Fees and discounts are loaded for the payment date and
	 * receberTransacao records the received value with payment and credit dates on the registro's
	 * account. For example, situations PAGO and PARCIAL give isPagas false and isParcial true, so
	 * an ABERTO boleto is reopened, the payment flagged REQUER_ATENCAO, and the receipt still
	 * booked.
	 */
	public static synchronized void realizarRecebimentoBoleto(BoletoRegistro bol, BoletoRegistroPagamento pagamento, Usuario usuario, String obs, Transaction trxx) throws RemoteException, GenericException, SQLException {

		TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

		// The organisation of the passed user object is switched to the boleto's organisation, so
		// every later lookup with it, including the caller's, runs in that organisation.
		usuario.setId_org(bol.get_idOrgBoleto());	

		Transacao t = new Transacao();
		t.setIdBoletoAtivo(bol.getIdBoleto());
		t.setStatus(Transacao.ATIVO);

		ArrayList<Transacao> transacoes = tm.findByOthersFields(t, trxx, usuario, "  ", null, null);

		if (Validate.isEmpty(transacoes)) {

			// validar boletoTransacao

			BoletoTransacao bt = new BoletoTransacao();
			bt.setIdBoleto(bol.getIdBoleto());

			ArrayList<BoletoTransacao> bts = tm.findByOthersFields(bt, trxx, usuario);
			if (Validate.isEmpty(bts)) {
				throw new GenericException("Não existem transações ativas para verificação do pagamento.\nPor favor, verifique se a transação não foi cancelada.");
			}

			Transacao tr = new Transacao();
			tr.setIdTransacao(bts.get(0).getIdTransacao());
			tr.setStatus(Transacao.ATIVO);
			tr = tm.findByPrimaryKey(tr, trxx, usuario);
			if (tr == null) {
				throw new GenericException("Não existem transações ativas para verificação do pagamento.\nPor favor, verifique se a transação não foi cancelada.");
			}

			transacoes.add(tr);
		}

		boolean naoRealizarBaixaDevidoSituacao = false;
		boolean isPagas = true;
		boolean isParcial = false;
		for (Transacao transacao : transacoes) {
			if (!Transacao.PAGO.equals(transacao.getSituacao())) {
				isPagas = false;
			}
			if (Transacao.PARCIAL.equals(transacao.getSituacao())) {
				isParcial = true;
			}
			if (StringUtil.in(transacao.getSituacao(), new Object[] {TransacaoBaixa.ACORDO,TransacaoBaixa.CANCELAMENTO,TransacaoBaixa.BAIXADA})) {
				naoRealizarBaixaDevidoSituacao = true;
			}
		}

		if (naoRealizarBaixaDevidoSituacao) {
			throw new GenericException("Transação em situação ACD, CAN ou BXD.");
		}

		BoletoManager bm = ObjectManagerServerCache.getInstance().getInstance(BoletoManager.class);

		// A partial transaction whose boleto is already RECEBIDO is left alone; otherwise the
		// boleto is reopened and the payment flagged for attention before booking continues.
		if (isParcial && Boleto.RECEBIDO.equals(bol.get_statusBoleto())) {
			return;
		} else if (isParcial && !Boleto.RECEBIDO.equals(bol.get_statusBoleto())) {
			// mude o boleto para aberto
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(bol.getIdBoleto());

			boleto = bm.abrirBoleto(boleto, usuario, trxx);

			if (pagamento != null) {
				pagamento.setSituacaoProcessamento(BoletoRegistroPagamento.REQUER_ATENCAO);
				pagamento.setMsgProcessado("Transação com situação PARCIAL.\nFoi adicionado um novo recebimento via boleto para um transação que estava em situação 'PARCIAL'.\nVerifique os recebimentos associados a transação.");
			}
		}

		// Fully paid transactions with a received boleto need nothing more; fully paid ones with
		// any other boleto status fail, since the money has nowhere to go.
		if (isPagas && Boleto.RECEBIDO.equals(bol.get_statusBoleto())) {
			return;
		} else if (isPagas && !Boleto.RECEBIDO.equals(bol.get_statusBoleto())) {
			throw new GenericException("Não foi possível processar o pagamento via boleto.\nA transação associada se encontra PAGA.");
		}

		if (!Boleto.ABERTO.equals(bol.get_statusBoleto())) {
			Boleto boleto = new Boleto();
			boleto.setIdBoleto(bol.getIdBoleto());

			bm.abrirBoleto(boleto, usuario, trxx);
		}

		transacoes = tm.carregaEncargosEDescontos(transacoes, bol.getDataPagamento(), usuario);

		AgenciaConta conta = new AgenciaConta();
		conta.setIdAgenciaConta(bol.get_idAgenciaConta());
		conta = tm.findByOnlyPrimaryKey(conta, usuario);

		tm.receberTransacao(transacoes, conta, null, DateUtil.getTimestamp(bol.getDataPagamento()), DateUtil.getTimestamp(bol.getDataCredito()), obs, bol.get_idTipoRecebimento(), bol.getValorRecebido(), 0D, null, null, true, bol.getIdBoleto(), usuario, TransacaoRecebimento.RECEBER_COMO_ENCARGOS, trxx);

	}

	/**
	 * Creates a single-installment payable for a gateway's fees on a given date, in a transaction
	 * of its own. The payable is spread 100% to the operational cost centre. Registros whose
	 * payment was settled on that date are flagged, and the payable is settled at once when the
	 * gateway asks for it. The operational cost centre, plan account and payer are all required.
	 */
	@Override
	public void gerarContaPagarTarifa(BoletoGateway gateway, Double valor, Date data, Integer idOrg, Usuario usuario) throws RemoteException, GenericException {


		Transaction trxx = null;
		boolean closeConnection = true;

		if (trxx == null) {
			trxx = DataModulo.newTransaction();
			closeConnection = true;
		}

		try {
			trxx.startTransaction();

			// The passed user object is switched to the target organisation, so the lookups and
			// generated transactions belong to it.
			usuario.setId_org(idOrg);

			if (gateway.getIdCentroCustoOperacional() == null) {
				throw new GenericException("Erro geração de tarifa " + data + " (Centro de custo Oper. nulo) ");
			}

			if (gateway.getIdPlanoContaOperacional() == null) {
				throw new GenericException("Erro geração de tarifa " + data + " (Plano de Conta Oper. nulo) ");
			}

			if (gateway.getIdPagadorOperacional() == null) {
				throw new GenericException("Erro geração de tarifa " + data + " (Pagador Oper. nulo) ");
			}

			TransacaoManager tm = ObjectManagerServerCache.getInstance().getInstance(TransacaoManager.class);

			PlanoConta pc = new PlanoConta();
			pc.setIdPlanoConta(gateway.getIdPlanoContaOperacional());
			pc = findByOnlyPrimaryKey(pc, usuario);

			Perfil pf = new Perfil();
			pf.setIdPerfil(gateway.getIdPagadorOperacional());
			pf = findByOnlyPrimaryKey(pf, trxx, usuario);

			TransacaoItem item = new TransacaoItem();
			item.setDescricao("Tarifa Gateway " + data);
			item.setValor(valor);

			FormaPagamento fp = new FormaPagamento();

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(data);

			fp.setTipoVencimento(FormaPagamento.DIA_FIXO);
			fp.setDiaVencimento(calendar.get(Calendar.DAY_OF_MONTH));
			// Calendar months are zero-based, so a date in March yields 2 and is stored as 3; the
			// due day is the date's day of month.
			fp.setMesInicio(calendar.get(Calendar.MONTH) + 1);
			fp.setAnoInicio(calendar.get(Calendar.YEAR));
			fp.setNumeroParcelas(1);

			item.setIdPlanoConta(gateway.getIdPlanoContaOperacional());
			item.setTipo("CONTA_PAGAR");
			item.setFormaPagamento(fp);
			item.setIdPlanoConta(pc.getIdPlanoConta());
			item.setOperacao(pc.getOperacao());			

			ArrayList<ITransacaoItem> itens = new ArrayList<ITransacaoItem>();
			itens.add(item);

			// The schedule is computed for the single item, and the transactions of the first item
			// feed the rateio generation below; no transactions means nothing is stored.
			itens = tm.getVencimentosItens4(itens, usuario);

			// montar as transacao itens aqui
			ITransacaoItem transacaoItem = itens.get(0);

			ArrayList<Transacao> transacoes = tm.gerarTransacaoItensRateioItens4(transacaoItem.getTransacoes(), itens, true, usuario);

			if (Validate.isEmpty(transacoes)) {
				return;
			}

			for (Transacao transacao : transacoes) {
				transacao.setNumeroParcela("1/1");
			}

			for (Transacao transacao : transacoes) {

				ArrayList<TransacaoItem> itens2 = transacao.getItens();
				for (TransacaoItem ti : itens2) {
					RateioCentroCusto rcc = new RateioCentroCusto();
					rcc.setPercentual(100.0);
					rcc.setIdCentroCusto(gateway.getIdCentroCustoOperacional());
					ti.getCentrosCusto().add(rcc);
				}

			}

			transacoes = tm.gerarTransacoes4(pf, transacoes, null, null, null, null, null, null, false, true, "", Transacao.OUTROS, usuario, trxx);

			// marca os registros recebidos na data como já tendo gerado a conta a pagar da tarifa
			trxx.execute(" update " +
					"\t\t\t\ttb_boleto_registro br " +
					"\t\t\t\tinner join tb_boleto b on b.id_boleto = br.id_boleto " +
					"\t\t\t\tinner join tb_boleto_registro_pagamento_pjbank brpp on brpp.id_boleto_registro = br.id_boleto_registro " +
					"\t\t\tset " +
					"\t\t\t\tbr.gerou_conta_pagar_tarifa = 1 " +
					"\t\t\twhere" +
					"\t\t\t\tbr.id_boleto_gateway = " + gateway.getIdBoletoGateway() + " " +
					"\t\t\t\tand br.status = 'RECEBIDO' " +
					"\t\t\t\tand b.status = 'RECEBIDO' " +
					"\t\t\t\tand b.id_org = " + idOrg +
					"\t\t\t\tand coalesce(br.data_liquidacao,coalesce(brpp.data_credito,br.data_pagamento)) = '" + data + "' " +
					"\t\t\t\tand coalesce(br.gerou_conta_pagar_tarifa,0) = 0 ");

			// se a baixar_conta_pagar for verdadeira, criar os recebimentos das transacoes geradas

			if (Validate.eq(gateway.getBaixarContaPagarTarifa(), 1)) {

				AgenciaConta conta = new AgenciaConta();
				conta.setIdAgenciaConta(gateway.getIdAgenciaConta());
				conta = super.findByOnlyPrimaryKey(conta, usuario);

				// Settles the generated payables for the full fee on the given date into the
				// gateway's account, using its receipt type.
				tm.receberTransacao(transacoes, conta, null, DateUtil.getTimestamp(data), null, "Recebido via SWA.PAY - Controle de Tarifas", gateway.getIdTipoRecebimento(), valor, 0D, null, null, true, null, usuario, TransacaoRecebimento.RECEBER_COMO_ENCARGOS, trxx);

			}

			if (closeConnection) {
				trxx.commitTransaction();
			}

		} catch (Exception e) {
			e.printStackTrace();

			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {

			try {
				if (closeConnection) {
					trxx.closeConnection();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
				throw new GenericException(e1);
			}

		}

	}

	/**
	 * Doubles backslashes first and then single quotes, so d'agua becomes d''agua and a\b becomes
	 * a\\b; a null value becomes the text "null".
	 */
	private static String escapeSqlString(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Does nothing for a registro without id, replaces an empty message with a fixed note, and
	 * stamps the row with the current time and the payer.
	 */
	private void insertLog(BoletoRegistro registro, String mensagem, String status, Usuario usuario) throws RemoteException, GenericException {

		if (registro == null || registro.getIdBoletoRegistro() == null) {
			return;
		}

		BoletoRegistroLog log = new BoletoRegistroLog();
		log.setIdBoletoRegistro(registro.getIdBoletoRegistro());
		log.setIdPerfilPagador(registro.get_idPagador());
		log.setMensagem(!Validate.isNullOrEmpty(mensagem) ? mensagem : "Mensagem de erro retornada pelo gateway é nula");
		log.setStatus(status);
		log.setDataRegistro(DateUtil.getTimestamp());
		log.setDadosBasicos(usuario, true);

		insert(log, usuario);
	}

	/**
	 * Imports Asaas payments with offset paging in steps of 100, matching charges by the token
	 * stored as token_facilitador. Only charges whose local registro is found are inserted, and
	 * only ABERTO, not yet processed rows are queued. A 20-second pause follows every page, so 250
	 * charges take three requests at offsets 0, 100 and 200, with about a minute of pauses.
	 */
	private int callConsultaPagamentoByDatasAsaas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario)
			throws RemoteException, GenericException {

		if (Validate.isNullOrEmpty(gateway.getAsaasTokenApi())) {
			return 0;
		}

		int numeroNovosRegistros = 0;

		try {

			int offset = 0;

			do {

				System.out.println("BoletoGatewayManagerImpl.callConsultaPagamentoByDatasAsaas() offset -> " + offset);

				AsaasConsultaCobranca cobrancas = AsaasService.getInstance().consultarCobrancas(inicio, fim, offset, gateway.getAmbiente(), gateway.getAsaasTokenApi());

				// A null response ends the import at once and returns the count reached so far.
				if (cobrancas == null) {
					System.out.println("BoletoGatewayManagerImpl.callConsultaPagamentoByDatasAsaas() -> sem retorno da consulta do ASAAS");
					return numeroNovosRegistros;
				}

				if (cobrancas != null && !Validate.isEmpty(cobrancas.getData())) {

					System.out.println("BoletoGatewayManagerImpl.callConsultaPagamentoByDatasAsaas() -> registros retornados: " + cobrancas.getData().size());

					List<AsaasCobrancaConsultaUnicaResponse> result = cobrancas.getData();
					BoletoRegistroPagamento brp = new BoletoRegistroPagamento();

					brp.setIdBoletoGateway(gateway.getIdBoletoGateway());

					String idsCobranca = StringUtil.commafyStringsSql(result, "id");
					String where = "  brpp.token_facilitador in (" + idsCobranca + ") ";

					ArrayList<BoletoRegistroPagamento> inTable = super.findByOthersFields(brp, usuario, where, null, null);
					ArrayList<BoletoRegistroPagamento> toInsert = new ArrayList<BoletoRegistroPagamento>();

					result.forEach(u -> {
						Optional<BoletoRegistroPagamento> contains = inTable.stream().filter(o -> o.getToken_facilitador().equals(u.getId())).findFirst();
						if (!contains.isPresent()) {
							BoletoRegistro br = new BoletoRegistro();
							br.setIdBoletoGateway(gateway.getIdBoletoGateway());

							try {
								br = findByPrimaryKey(br, usuario, " br.token_facilitador='" + escapeSqlString(u.getId()) + "' ");
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							if (br != null) {
								toInsert.add(new BoletoRegistroPagamento(u, gateway.getIdBoletoGateway(), u.getValue(), u.getInvoiceNumber(), usuario, br));
							}
						}
					});

					System.out.println("BoletoGatewayManagerImpl.callConsultaPagamentoByDatasAsaas() novos: " + toInsert.size());

					if (Validate.isNotEmpty(toInsert)) {
						super.bulkInsert(toInsert, null, 50, usuario);
						numeroNovosRegistros += toInsert.size();
					}

					inTable.addAll(toInsert);

					inTable.forEach(pp -> {
						try {

							if (BoletoGatewayPool.getInstance().getToProcessarPagamento().size() <= BoletoGatewayPool.maxPoolSize.intValue()) {

								BoletoRegistroPagamento ppproxy = new BoletoRegistroPagamento();
								ppproxy.setIdBoleto(pp.getIdBoleto());
								ppproxy.setToken_facilitador(pp.getToken_facilitador()); // id da cobrança no ASAAS
								ppproxy.setIdBoletoGateway(pp.getIdBoletoGateway());

								ppproxy = super.findByPrimaryKey(ppproxy, usuario);

								if (!Validate.eq(ppproxy.getSituacaoProcessamento(), "PROCESSADO")) {

									if (Boleto.ABERTO.equals(ppproxy.get_statusBoleto())) {

										BoletoGatewayPool.getInstance().addToProcessarPagamento(ppproxy);
									} else {
										System.out.println("BoletoGatewayManagerImpl.callConsultaPagamentoByDatasAsaas() boleto com status diferente de aberto: " + ppproxy.getIdBoleto() + " status: " + ppproxy.get_statusBoleto());
									}
								}
							}

						} catch (Exception e1) {
							e1.printStackTrace();
						}
					});

				}

				// When no more pages remain the offset resets to 0, which ends the loop after the
				// pause.
				if (!cobrancas.isHasMore()) {
					offset = 0;
				} else {
					offset += 100;
				}

				// pausa entre as consultas à API do ASAAS
				Thread.sleep(20000);;

			} while (offset != 0);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return numeroNovosRegistros;
	}

	@Override
	public void cancelarBoletoBancarioV2(BoletoRegistro boleto, BoletoGateway conta, Usuario usuario) throws RemoteException, GenericException {

		if (boleto == null || boleto.getIdBoletoRegistro() == null) {
			throw new GenericException("Nenhum boleto informado");		
		}

		ISwaPayBoletoGateway gateway = BoletoGatewayFactory.getInstance().create(swaPayManager, conta.getGateway());

		try {
			gateway.cancelarBoletoV2(boleto, conta, this, usuario);
		} catch (BoletoGatewayException e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());		
		}
	}

	@Override
	public void enviarBoletoRejeitadoParaRegistro(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {

		if (registro == null || registro.getIdBoletoRegistro() == null) {
			throw new GenericException("Nenhum boleto informado");
		}

		Transaction trxx = DataModulo.newTransaction();
		try {
			trxx.startTransaction();

			registro = findByOnlyPrimaryKey(registro, trxx, usuario);

			if (!BoletoRegistroStatus.REJEITADO.equals(registro.getStatus())) {
				throw new GenericException("O boleto informado não está rejeitado");		
			}

			registro.setStatus(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO);
			registro.setStatusApi(BoletoRegistroStatus.AGUARDANDO_AUTORIZACAO.toString());
			registro.setDadosBasicos(usuario, false);
			trxx.update(registro, usuario);

			FilaProcessamentoManager fila = ObjectManagerServerCache.getInstance().getInstance(FilaProcessamentoManager.class);
			fila.agendarProcessamento(registro, FinanceiroJobRoutines.PAY_REGISTRAR_BOLETO, FilaProcessamentoPriority.NORMAL, trxx, usuario );

			trxx.commitTransaction();

		} catch (Exception e) {
			e.printStackTrace();

			try {
				trxx.rollbackTransaction();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			throw new GenericException(e);
		} finally {

			try {
				trxx.closeConnection();
			} catch (SQLException e1) {				
				e1.printStackTrace();
				throw new GenericException(e1);
			}
		}
	}

	@Override
	public void verificarSituacaoRegistro(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {

		if (registro == null || registro.getIdBoletoRegistro() == null) {		
			return;
		}

		registro = findById(BoletoRegistro.class, registro.getIdBoletoRegistro(), usuario);

		ISwaPayBoletoGateway gateway = BoletoGatewayFactory.getInstance().create(swaPayManager, registro.get_gateway());
		BoletoGateway bg = findById(BoletoGateway.class, registro.getIdBoletoGateway(), usuario);

		try {
			BoletoRegistro ret = gateway.verificarSituacaoBoleto(bg, registro, usuario);
			if (ret != null) {
				update(ret, usuario);
			}
		} catch (BoletoGatewayException e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		}
	}

}
