/*
 * Registers a boleto with Itaú and writes the bank's answer back onto the same BoletoRegistro,
 * which is then returned. registrar first gets an OAuth token from the shared SwaPayManager. It
 * then loads the payer's Perfil and the organisation's ConfiguracaoFinanceiro. The boleto's Itaú
 * version decides whether the V2 service or the older service is called. Certificate generation is
 * passed straight to the V2 service.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.perfil.Perfil;
import base.persistencia.tables.permissoes.Usuario;
import base.util.validate.Validate;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.manager.boleto.BoletoGatewayManager;
import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.swa.pay.ISwaPayOAuth;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.itau.boleto.BoletoItauException;
import financeiro.webservice.itau.boleto.ItauBoletoServiceImpl;
import financeiro.webservice.itau.boleto.ItauBoletoV2ServiceImpl;
import financeiro.webservice.itau.boleto.transients.ItauBoletoResponse;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.List;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;

public class BoletoGatewayItau implements ISwaPayBoletoGateway {

	/**
	 * Source of the OAuth configuration and of the access token that registrar sends with each
	 * Itaú call.
	 */
	private SwaPayManager swaPayManager;

	public BoletoGatewayItau(SwaPayManager swaPayManager) {
		this.swaPayManager = swaPayManager;
	}

	@Override
	public BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook) throws RemoteException, GenericException {
		try {

			// The same manager instance serves both the payer lookup and the configuration lookup
			// below.
			BoletoGatewayManager om = ObjectManagerServerCache.getInstance().getInstance(BoletoGatewayManager.class);
			ISwaPayOAuth oAuthConfig = swaPayManager.oAuthConfig(bol);
			SwaPayOAuthToken token = null;

			// The V2 token, which also needs the boleto's environment, is used only when the
			// gateway is BOLETO_ITAU and the version is V2 or V2_BOLECODE; every other combination
			// gets getValidToken.
			if (IBoletoGateway.BOLETO_ITAU.equals(bol.get_gateway()) &&
					Validate.in(bol.get_bolItauVersion(), BoletoGateway.V2_BOLECODE, BoletoGateway.V2)) {
				token = swaPayManager.getValidTokenItauV2(oAuthConfig, bol.get_ambiente(), usuario);
			} else {
				token = swaPayManager.getValidToken(oAuthConfig, usuario);
			}

			// A Perfil that carries only the payer id as its key, so that findByPrimaryKey can
			// load the full payer record.
			Perfil perfil = new Perfil();
			perfil.setIdPerfil(bol.get_idPagador());
			perfil = om.findByPrimaryKey(perfil, usuario);

			// The financial configuration is keyed by the boleto's organisation id and read
			// through the cache, not by primary key.
			ConfiguracaoFinanceiro config = new ConfiguracaoFinanceiro();
			config.setId_org(bol.get_idOrgBoleto());
			config = om.findByCache(config, usuario);

			ItauBoletoResponse result = null;

			// This branch checks only the version, not the gateway, so a V2 boleto always goes to
			// the V2 service.
			if (Validate.in(bol.get_bolItauVersion(), BoletoGateway.V2_BOLECODE, BoletoGateway.V2)) {
				result = ItauBoletoV2ServiceImpl.getInstance().registrarBoleto(
						bol, config, perfil, token);

				// Pix fields are copied only when the answer has a non-empty txid; if dados_qrcode
				// is missing or its txid is "", the boleto's Pix fields keep their earlier values.
				if (result != null && result.getData() != null && result.getData().getDados_qrcode() != null &&
						result.getData().getDados_qrcode().getTxid() != null && !result.getData().getDados_qrcode().getTxid().isEmpty()) {

					bol.setBolUrlPix(result.getData().getDados_qrcode().getLocation());
					bol.setBolTxidPix(result.getData().getDados_qrcode().getTxid());
					bol.setBolEmvPix(result.getData().getDados_qrcode().getEmv());
					bol.setBolQRCodePix(result.getData().getDados_qrcode().getBase64());

				}
				// The bar code and digitable line the bank answered for the boleto.
				if (result != null && result.getData() != null && result.getData().getDado_boleto() != null && Validate.isNotEmpty(result.getData().getDado_boleto().getDados_individuais_boleto())) {
					// Only the first entry of dados_individuais_boleto is read, even if the bank
					// returns several.
					bol.setCodigoBarras(result.getData().getDado_boleto().getDados_individuais_boleto().get(0).getCodigo_barras());
					bol.setLinhaDigitavel(result.getData().getDado_boleto().getDados_individuais_boleto().get(0).getNumero_linha_digitavel());
				}
			} else {
				// The response of the older service is not read; the boleto gets the same
				// registered status as in the V2 branch.
				result = ItauBoletoServiceImpl.getInstance().registrarBoleto(
						bol, config, perfil, token);
			}

			// These status fields are reached only when the service call returned without
			// throwing, and they record the environment that the registration used.
			bol.setAmbienteRegistro(bol.get_ambiente());
			bol.setStatusApi("registrado");
			bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
			bol.setMensagemRetorno("Registrado - Confira no sistema");

		} catch (BoletoItauException e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		return bol;
	}

	@Override
	public BoletoRegistro cancelar(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
		return boleto;
	}

	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
		return boleto;
	}

	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws RemoteException, GenericException {
		return 0;
	}

	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {
		throw new GenericException("Download PDF do Boleto não suportado por este gateway [" + registro.get_gateway() + "]");
	}

	@Override
	public List<PayExtratoConta> verificaExtratoContaByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario) throws ExtratoContaException {
		return null;
	}

	@Override
	public PayExtratoConta identificarMovimentacao(PayExtratoConta movimento, Usuario usuario) throws ExtratoContaException {
		return null;
	}

	@Override
	public BoletoGateway credenciarConta(BoletoGateway conta, Usuario usuario) throws CredenciamentoContaException {
		throw new CredenciamentoContaException("Não implementado neste gateway");
	}

	@Override
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {
		return null;
	}

	@Override
	public void gerarCertificadoDigital(BoletoGateway conta, CertificadoDigitalWrapper request, Usuario usuario) throws RemoteException, GenericException {
		// Always delegates to the V2 service, whatever version the account uses.
		ItauBoletoV2ServiceImpl.getInstance().gerarCertificadoDigital(conta, request, usuario);
	}

}
