/*
 * Registers boletos through the Cielo service and, for Banco do Brasil boletos in production,
 * downloads their printable PDF. registrar sends the boleto to CieloServiceImpl and writes the
 * result back into the same BoletoRegistro. A return code of "0" fills in the payment data and
 * marks it AUTORIZADO. Any other code marks it REJEITADO, with a message translated by
 * getDescricaoErroBradesco. downloadPDF posts form values built by CieloServiceImpl to a
 * configurable bank URL, copies the downloaded body into a temp PDF, wraps it in an RMIFile and
 * deletes both temp files. The remaining operations make no remote call: they return the input,
 * zero or null, or throw CredenciamentoContaException.
 */
package financeiro.manager.impl.swa.pay.boleto.gateways;

import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.CredenciamentoContaException;
import financeiro.manager.impl.swa.pay.ExtratoContaException;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.boleto.BoletoRegistroStatus;
import financeiro.persistencia.tables.boleto.IBoletoGateway;
import financeiro.persistencia.tables.swa.pay.PayExtratoConta;
import financeiro.webservice.cielo.CieloBoletoBancoBrasilValidate;
import financeiro.webservice.cielo.CieloServiceImpl;
import financeiro.webservice.cielo.ecommerce.Sale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.List;
import java.util.UUID;

import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

import swa.persistency.exceptions.GenericException;

public class BoletoGatewayCielo implements ISwaPayBoletoGateway {

	@SuppressWarnings("unused")
	private SwaPayManager swaPayManager = null;

	public BoletoGatewayCielo(SwaPayManager swaPayManager) {
		this.swaPayManager = swaPayManager;
	}
	
	/**
	 * Maps a gateway return code to a Portuguese description by exact string comparison, so "399"
	 * or " -399" do not match "-399". A null code matches no branch and yields "erro não mapeado
	 * [null]".
	 */
	private String getDescricaoErroBradesco(String code) {
		
		if ("-399".equals(code)) {
			
			return "Dados mínimos da requisição não informado (Verifique: merchantid, orderid, codigo do meio de pagamento e chave da loja) ";
			
		}
		else if ("-395".equals(code)) {
			
			return "Formato do campo orderid invalido";
			
		}
		else if ("-400".equals(code)) {
			
			return "Código da loja não encontrado";
			
		}
		else if ("-398".equals(code)) {
			
			return "Loja informa um Merchant no corpo da mensagem e outro no header (Authorization)";
			
		}
		else if ("-518".equals(code)) {
			
			return "A chave informada no header não confere com a chave do meio de pagamento cadastrada na base";
			
		}
		else if ("-393".equals(code)) {
			
			return "Ja foi gerado um título com outra identificação (nosso numero) para o pedido informado";
			
		}
		else if ("-394".equals(code)) {
			
			return "O nosso número informado pertence a outro titulo";
			
		}
		else if ("-902".equals(code)) {
			
			return "Erro ao realizar a comunicação com a loja (url de confirmação do pedido) ou SISTEMA INDISPONIVEL (carteira de cobrança inativa)";
			
		}
		else if ("-415".equals(code)) {
			
			return "Loja com URL de Notificação em branco";
			
		}
		else if ("-401".equals(code)) {
			
			return "Código de compra já autorizado";
			
		}
		else if ("-999".equals(code)) {
			
			return "Compra já foi autorizada para este número de pedido";
			
		}
		else if ("-397".equals(code)) {
			
			return "A ordem de compra existe na orders (esta paga), porém não existe na tb_boletos";
			
		}
		else if ("-396".equals(code)) {
			
			return "Erro ao recuperar logotipo da loja";
			
		}
		else if ("-527".equals(code)) {
			
			return "Documento na blacklist CPF/CNPJ";
			
		}
		else if ("-513".equals(code)) {
			
			return "Erro - O valor da Tag VALOR não pode ser igual a zero ou Nulo";
			
		}
		else if ("-514".equals(code)) {
			
			return "Erro - A Tag CEDENTE do boleto não foi encontrada ou está malformada";
			
		}
		else if ("-516".equals(code)) {
			
			return "Erro - A Tag NUMEROAGENCIA do boleto não foi encontrada ou está malformada";
			
		}
		else if ("-5162".equals(code)) {
			
			return "Erro - O número da agência deve ter no máximo 4 dígitos";
			
		}
		else if ("-517".equals(code)) {
			
			return "Erro - A Tag NUMEROCONTA do boleto não foi encontrada ou está malformada";
			
		}
		else if ("-5163".equals(code)) {
			
			return "Erro - O número da conta deve ter no máximo 7 dígitos";
			
		}
		else if ("-519".equals(code)) {
			
			return "Erro - A Tag DATAEMISSAO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-520".equals(code)) {
			
			return "Erro - A Tag DATAPROCESSAMENTO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-521".equals(code)) {
			
			return "Erro - A Tag DATAVENCIMENTO do Boleto não foi encontrada ou não foi encontrada";
			
		}
		else if ("-522".equals(code)) {
			
			return "Erro - A Tag NOMESACADO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-523".equals(code)) {
			
			return "Erro - A Tag ENDERECOSACADO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-524".equals(code)) {
			
			return "Erro - A Tag CIDADESACADO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-525".equals(code)) {
			
			return "Erro - A Tag UFSACADO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-526".equals(code)) {
			
			return "Erro - A Tag CEPSACADO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-527".equals(code)) {
			
			return "Erro - A Tag CPFSACADO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-528".equals(code)) {
			
			return "Erro - A Tag NUMEROPEDIDO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-529".equals(code)) {
			
			return "Erro - A Tag VALORDOCUMENTOFORMATADO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-530".equals(code)) {
			
			return "Erro - A Tag SHOPPINGID do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-531".equals(code)) {
			
			return "Erro - A Tag NUMERODOCUMENTO do Boleto não foi encontrada ou está malformada";
			
		}
		else if ("-545".equals(code)) {
			
			return "Valor máximo deve ser R$1,00";
			
		}
		else if ("-546".equals(code)) {
			
			return "Carteira de cobrança invalida (Diferente de 25/26";
			
		}
		else if ("-548".equals(code)) {
			
			return "Falha na comunicação";
			
		}
		else if ("-998".equals(code)) {
			
			return "Erro nos parâmetros de requisição do boleto";
			
		}
		
		// Unknown codes keep the raw value in the text, e.g. "-1" gives "erro não mapeado [-1]",
		// so the original code is never lost.
		return "erro não mapeado [" + code + "]";
		
	}

	@Override
	public BoletoRegistro registrar(BoletoRegistro bol, Usuario usuario, String baseUrlForWebhook) throws RemoteException, GenericException {
		
		try {
			
			// A null Sale means nothing came back from the service, which is reported separately
			// from a rejection.
			Sale retorno = CieloServiceImpl.getInstance().registrarBoleto(bol);
			
			if (retorno == null) {
				
				throw new GenericException("Erro de comunicação. Retorno nulo.");
				
			}
			
			// Success is the string "0"; every other return code, including an empty one, takes
			// the rejection branch.
			if ("0".equals(retorno.getPayment().getReturnCode())) {
				
				// Copies the boleto's current ambiente into the registration record, so it keeps
				// the environment it was registered in.
				bol.setAmbienteRegistro(bol.get_ambiente());
				bol.setLinkBoleto(retorno.getPayment().getUrl());
				bol.setLinhaDigitavel(retorno.getPayment().getDigitableLine());
				// The Cielo payment id, boleto number, bar code and digitable line all come from
				// the same Payment object of the response.
				bol.setCieloPaymentId(retorno.getPayment().getPaymentId());
				bol.setCodigoBarras(retorno.getPayment().getBarCodeNumber());
				bol.setNossoNumero(retorno.getPayment().getBoletoNumber());
				bol.setStatusApi("registrado");
				bol.setStatus(BoletoRegistroStatus.AUTORIZADO);
				bol.setMensagemRetorno(retorno.getPayment().getReturnMessage());
				
			}
			else {
				
				// On rejection only status, message and statusApi change; link, digitable line and
				// ids keep whatever they held before.
				bol.setStatus(BoletoRegistroStatus.REJEITADO);
				
				// Combines the description and the raw code, e.g. code "-400" gives "Código da
				// loja não encontrado (code: -400)".
				bol.setMensagemRetorno(
					this.getDescricaoErroBradesco(retorno.getPayment().getReturnCode()) + " (code: " + retorno.getPayment().getReturnCode() + ")");
					
				bol.setStatusApi("rejeitado");
				
			}
			
			// Returns the same instance that was passed in, modified in place in both branches.
			return bol;
			
		}
		catch (Exception e) {
			
			// Every exception, including the GenericException thrown for a null Sale, is wrapped
			// in a new GenericException.
			throw new GenericException(e);
			
		}
		
	}
	
	@Override
	public BoletoRegistro cancelar(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
	
		// No remote cancellation is made; the boleto comes back unchanged.
		return boleto;
		
	}
	
	@Override
	public BoletoRegistro verificarPagamento(BoletoRegistro boleto, Usuario usuario) throws RemoteException, GenericException {
		
		// No payment check is made; the boleto comes back unchanged.
		return boleto;
		
	}
	
	@Override
	public int verificaPagamentosByDatas(BoletoGateway gateway, java.sql.Date inicio, java.sql.Date fim, Usuario usuario) throws RemoteException, GenericException {
		
		// Always reports zero payments found for the date range.
		return 0;
		
	}
	
	@Override
	public RMIFile downloadPDF(BoletoRegistro registro, Usuario usuario) throws RemoteException, GenericException {
		
		// out holds the result PDF; tempDownload holds the raw HTTP download, kept so the finally
		// block can delete it.
		File out = null;
		InputStream is = null;
		OutputStream os = null;
		File tempDownload = null;
		
		try {
			
			// createTempFile adds random characters between the prefix and ".pdf", so repeated
			// downloads of the same boleto do not collide. removeExtension strips anything after a
			// last dot inside the nosso número or payer id.
			out = File.createTempFile(FilenameUtils.removeExtension("boleto_" + registro.getNossoNumero() + "_" + registro.get_idPagador()), ".pdf");
			
			// The input stream is opened only when all three conditions hold: the Cielo gateway,
			// the production environment and the Banco do Brasil provider.
			if (IBoletoGateway.CIELO.equals(registro.get_gateway())) {
				
				if (IBoletoGateway.PRODUCAO.equals(registro.get_ambiente())) {
					
					if ("BANCO_DO_BRASIL".equals(registro.get_cieloBoletoProvider())) {
						
						// Supplies every form value posted below, taken from the registration.
						CieloBoletoBancoBrasilValidate bb = CieloServiceImpl.getInstance().validateBoletoBrasilToView(registro);
						
						// A random UUID in the application tmp directory keeps concurrent
						// downloads from overwriting each other's file.
						String tempFileName = Application.getInstance().getTmp() + File.separator + UUID.randomUUID().toString() + ".pdf";
						
						// A separate Unirest instance is created for this request and shut down in
						// finally, so its connections are released on success and failure alike.
						UnirestInstance unirest = Unirest.spawnInstance();
						
						File arquivoPdf = null;
						
						try {
							
							// The endpoint is read from the "bb.url" setting, with the bank URL as
							// the default; asFile writes the response body to tempFileName and
							// returns that File.
							arquivoPdf = unirest.post(Application.getInstance().url("bb.url", "https://mpag.bb.com.br/site/mpag/"))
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
								.asFile(tempFileName)
								.getBody();
								
						}
						catch (Exception e) {
							
							e.printStackTrace();
							
							// Only the message is kept; the stack trace was printed just above.
							throw new GenericException(e.getMessage());
							
						}
						finally {
							
							unirest.shutDown();
							
						}
						
						// A null body means no file was written, so the method fails before it
						// opens a stream.
						if (arquivoPdf == null) throw new GenericException("Não foi possível fazer o download do boleto");
						
						// Recorded so the outer finally deletes the downloaded file whether the
						// copy succeeds or not.
						tempDownload = arquivoPdf;
						
						is = new FileInputStream(arquivoPdf);
						
					}
					
				}
				
			}
			
			// Copies the downloaded PDF into out, the file that becomes the result.
			os = new FileOutputStream(out);
			
			IOUtils.copy(is, os);
			
			os.flush();
			os.close();
			is.close();
		}
		catch (Exception e) {
			
			e.printStackTrace();
			
			// Removes the partly written result so a failed download leaves no temp PDF behind;
			// deleteQuietly accepts null if createTempFile itself failed.
			FileUtils.deleteQuietly(out);
			
			throw new GenericException(e);
			
		}
		finally {
			
			// The streams are closed again here because the explicit closes above are skipped when
			// the copy throws; closing a stream twice has no effect.
			IOUtils.closeQuietly(os);
			
			if (is != null) {
				
				try {
					
					is.close();
				}
				catch (IOException e) {
					
					e.printStackTrace();
					
				}
			}
			
			// The raw download is deleted whether or not the copy worked.
			FileUtils.deleteQuietly(tempDownload);
			
		}
		
		try {
			
			// out is deleted right after the RMIFile is built from it, so each call leaves no
			// result file on disk.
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
	public financeiro.persistencia.tables.boleto.BoletoGateway credenciarConta(
			financeiro.persistencia.tables.boleto.BoletoGateway conta, Usuario usuario) throws CredenciamentoContaException {
		
		// Account onboarding always fails for this gateway with CredenciamentoContaException.
		throw new CredenciamentoContaException("Não implementado neste gateway");
		
	}
	
	@Override
	public String buscaLinhaDigitavel(BoletoRegistro br, Usuario usuario) {
		
		// No digitable line lookup is made; callers get null.
		return null;
		
	}

}
