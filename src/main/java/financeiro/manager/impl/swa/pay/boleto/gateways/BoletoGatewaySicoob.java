/*
 * Implements the boleto gateway contract for Sicoob, where only registration calls the bank
 * service. registrar sends the boleto's SicoobBoleto, keeps the JSON sent and the returned HTML,
 * and marks the boleto authorised. Cancelling and payment checks return the boleto untouched, the
 * date-range check reports no new records, account statement and digitable line methods return
 * null, and PDF download and account accreditation always throw.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;

import com.google.gson.Gson;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.webservice.sicoob.SicoobBoletoServiceImpl;
import financeiro.webservice.sicoob.transientes.SicoobBoleto;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.List;

import swa.persistency.exceptions.GenericException;

public class BoletoGatewaySicoob implements ISwaPayBoletoGateway {

	
	/**
	 * Stored from the constructor; no method in this class reads it.
	 */
	private SwaPayManager swaPayManager;

	
	public BoletoGatewaySicoob(SwaPayManager swaPayManager) {
		this.swaPayManager = swaPayManager;
	}
	


	@Override
	public BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook) throws RemoteException, GenericException {

		try {
			// The request body is saved as JSON before the call, so it is kept even when
			// registration fails.
			SicoobBoleto sicoobBoleto = bol.getSicoobBoleto();
			bol.setSicoobDadosEnviados(new Gson().toJson(sicoobBoleto));
			
			String html = SicoobBoletoServiceImpl.getInstance().registrarBoleto(sicoobBoleto);
			// O retorno não é interpretado; o registro é aceito diretamente
			bol.setStatusApi("registrado");
			bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
			bol.setMensagemRetorno("Registrado - Confira no sistema Sicoob");
			bol.setSicoobHtmlBoleto(html);
			
		
		}  catch (Exception e) {
			throw new GenericException(e);
		}
			
	return bol;
	}

	/**
	 * Nothing is sent to Sicoob; the boleto comes back unchanged.
	 */
	@Override
	public BoletoRegistro cancelar(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
		return boleto;
	}

	/**
	 * No query is made, so a registered boleto stays AUTORIZADO here.
	 */
	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
		return boleto;
	}

	/**
	 * Always reports zero new payment records.
	 */
	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, Date inicio, Date fim, Usuario usuario)
			throws RemoteException, GenericException {
		
		return 0;
	}

	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {		
		// The message names the boleto's gateway.
		throw new GenericException("Download PDF do Boleto não suportado por este gateway ["+registro.get_gateway()+"]");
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
		// Accreditation always fails for this gateway.
		throw new CredenciamentoContaException("Não implementado neste gateway");			
	}

	@Override
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {
		return null;
	}

}
