/*
 * Registers boletos with Getnet and downloads their PDF, using OAuth tokens from the SwaPayManager
 * passed to the constructor. registrar loads the Getnet gateway record and the payer's Perfil,
 * gets a valid token, and calls GetnetService. It accepts the reply only if it carries a boleto
 * id, a bar code and a typeful line, then copies them and the Getnet ids onto the boleto.
 * downloadPDF reloads the gateway, gets a fresh token and streams the PDF by the payment id that
 * registrar stored, so registrar must have succeeded first. The remaining operations return null
 * or zero.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.getnet.GetnetService;
import financeiro.webservice.getnet.beans.boleto.BoletoResponse;
import financeiro.webservice.getnet.beans.boleto.GetnetBoletoResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.List;

import jdaap.gui.components.data.DateUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class BoletoGatewayGetnet implements ISwaPayBoletoGateway {

	/**
	 * Supplies the OAuth configuration and valid tokens for both registrar and downloadPDF; it is
	 * used without a null check.
	 */
	private SwaPayManager swaPayManager = null;

	public BoletoGatewayGetnet(SwaPayManager swaPayManager) {

		this.swaPayManager = swaPayManager;

	}

	@Override
	public BoletoRegistro registrar(BoletoRegistro boleto, Usuario usuario, String baseUrlForWebhook) throws RemoteException, GenericException {

		try {

			// The same manager from the server cache serves both the gateway lookup and the
			// profile lookup.
			BoletoGatewayManager om = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);

			// Busca o gateway de pagamento
			BoletoGateway gateway = new BoletoGateway();
			// The lookup key pairs the boleto's gateway id with the GETNET type.
			gateway.setIdBoletoGateway(boleto.getIdBoletoGateway());
			gateway.setGateway(BoletoGateway.GETNET);

			gateway = om.findByPrimaryKey(gateway, usuario);

			// A missing record and a record without an id are both treated as no Getnet gateway
			// configured.
			if (gateway == null || gateway.getIdBoletoGateway() == null) {

				throw new GenericException("Nenhum gateway Getnet cadastrado.");

			}

			// Busca o perfil 
			Perfil perfil = new Perfil();
			// The payer's profile is looked up by the boleto's payer id.
			perfil.setIdPerfil(boleto.get_idPagador());

			perfil = om.findByOnlyPrimaryKey(perfil, usuario);

			if (perfil == null || perfil.getIdPerfil() == null) {

				throw new GenericException("O perfil do pagador não foi informado.");

			}

			// A token is requested on every registration; getValidToken decides whether a stored
			// one is reused.
			ISwaPayOAuth oAuthConfig = this.swaPayManager.oAuthConfig(gateway);
			SwaPayOAuthToken token = this.swaPayManager.getValidToken(oAuthConfig, usuario);

			// Efetua o registro do Boleto
			GetnetBoletoResponse response = GetnetService.getInstance().registrarBoleto(boleto, perfil, gateway, token);

			BoletoResponse boletoResponse = response.getBoleto();

			// Valida mensagens de erro
			if (Validate.isNullOrEmpty(boletoResponse.getBoleto_id())) {

				throw new GenericException("Erro no registro [Código do Boleto não foi retornado pelo Gateway]");

			}

			if (Validate.isNullOrEmpty(boletoResponse.getBar_code())) {

				throw new GenericException("Erro no registro [Código de Barras do Boleto não foi retornado pelo Gateway]");

			}

			if (Validate.isNullOrEmpty(boletoResponse.getTypeful_line())) {

				throw new GenericException("Erro no registro [Linha Digitavel do Boleto não foi retornado pelo Gateway]");

			}

			// Status and data are set only after every check has passed, so a failed registration
			// never leaves a boleto half-filled.
			boleto.setStatus(BoletoRegistroStatus.AUTORIZADO);
			boleto.setStatusApi("REGISTRADO");
			boleto.setCodigoBarras(boletoResponse.getBar_code());
			boleto.setLinhaDigitavel(boletoResponse.getTypeful_line());
			// The expiration date returned by Getnet becomes the updated due date, converted to a
			// SQL date.
			boleto.setDataVencimentoAtualizado(DateUtil.getDateToSql(boletoResponse.getExpiration_date()));
			// Only the first link's href is kept as the boleto link.
			boleto.setLinkBoleto(boletoResponse.get_links().get(0).getHref());

			boleto.setGetNetOurNumber(boletoResponse.getOur_number());
			// The payment id is read from the outer response, not from the boleto part, and it is
			// the key that downloadPDF later uses to fetch the PDF.
			boleto.setGetNetPaymentId(response.getPayment_id());
			boleto.setGetNetBoletoId(boletoResponse.getBoleto_id());

			return boleto;

		}
		catch (Exception e) {

			e.printStackTrace();

			// The validation GenericExceptions thrown above are also wrapped in a new
			// GenericException here.
			throw new GenericException(e);

		}

	}

	@Override
	public BoletoRegistro cancelar(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {

		// Unlike registrar, this returns null instead of the boleto.
		return null;
	}

	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {

		// No payment check is made; callers get null.
		return null;
	}

	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {

		// Always reports zero payments for the date range.
		return 0;
	}

	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {

		File out = null;
		InputStream file = null;

		try {

			// Builds the same "boleto_<nosso número>_<payer id>" prefix as the Cielo gateway, with
			// random characters added before ".pdf".
			out = File.createTempFile(FilenameUtils.removeExtension("boleto_" + registro.getNossoNumero() + "_" + registro.get_idPagador()), ".pdf");

			// The ambiente selects the environment, and the payment id saved by registrar
			// identifies the PDF; the token comes from the OAuth settings of the boleto's gateway.
			BoletoGateway gateway = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class).findById(BoletoGateway.class, registro.getIdBoletoGateway(), usuario);
			file = GetnetService.getInstance().downloadPDFBoleto(registro.get_ambiente(), registro.getGetNetPaymentId(), this.swaPayManager.getValidToken(this.swaPayManager.oAuthConfig(gateway), usuario));

			// A null stream is reported as a failed download, and out is deleted in the catch
			// below.
			if (file == null) {

				throw new GenericException("Não foi possível realizar o download do boleto.");

			}

			// The inner finally closes the output stream even if the copy fails; the outer catch
			// then deletes the partly written file.
			OutputStream os = new FileOutputStream(out);

			try {

				IOUtils.copy(file, os);

				os.flush();

			}
			finally {

				os.close();

			}

			// The finally block closes the input again, which has no further effect once it is
			// closed.
			file.close();

		}
		catch (Exception e) {

			e.printStackTrace();

			// deleteQuietly also accepts null, for the case where createTempFile failed before out
			// was set.
			FileUtils.deleteQuietly(out);

			throw new GenericException(e);

		}
		finally {

			if (file != null) {

				try {

					file.close();

				}
				catch (IOException e) {

					e.printStackTrace();

				}

			}

		}

		try {

			// The temp file is deleted right after it is wrapped, so each download leaves no file
			// on disk.
			RMIFile f = new RMIFile(out);

			FileUtils.deleteQuietly(out);

			return f;

		}
		catch (Exception e) {

			e.printStackTrace();

			throw new GenericException(e);

		}

	}

	@Override
	public List<PayExtratoConta> verificaExtratoContaByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws ExtratoContaException {

		// No statement lookup is made; null is returned.
		return null;
	}

	@Override
	public PayExtratoConta identificarMovimentacao(PayExtratoConta movimento, Usuario usuario) throws ExtratoContaException {

		// No movement is identified; null is returned.
		return null;
	}

	@Override
	public BoletoGateway credenciarConta(BoletoGateway conta, Usuario usuario) throws CredenciamentoContaException {

		// Returns null rather than throwing as the Cielo gateway does.
		return null;
	}

	@Override
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {

		// No digitable line lookup is made; callers get null.
		return null;
	}

}
