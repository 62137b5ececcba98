package financeiro.manager.impl.swa.pay;

import base.persistencia.tables.certificado.digital.CertificadoDigitalWrapper;
import base.persistencia.tables.director.DirectorConfiguracao;
import base.persistencia.tables.file.RMIFile;
import base.persistencia.tables.permissoes.Usuario;
import base.server.Application;
import base.util.validate.Validate;

import financeiro.manager.boleto.SwaPayManager;
import financeiro.manager.impl.swa.pay.boleto.BoletoGatewayFactory;
import financeiro.manager.impl.swa.pay.boleto.ISwaPayBoletoGateway;
import financeiro.manager.swa.pay.PayManager;
import financeiro.persistencia.tables.asaas.BoletoGatewayDocumento;
import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.webservice.AsaasServiceException;
import financeiro.webservice.asaas.client.AsaasResponseError;
import financeiro.webservice.asaas.client.AsaasResponseErrorItem;
import financeiro.webservice.asaas.conta.AsaasTarifaSWAResponse;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

import kong.unirest.GenericType;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManagerServerCache;
import swa.persistency.manager.impl.ObjectManagerImpl;

/**
 * Manager para operações relacionadas ao SWA Pay.
 * <p>
 * Esta classe é responsável por simplificar as operações de cadastramento/alteração de contas de boleto, delegando
 * cada operação ao {@link ISwaPayBoletoGateway} criado pela {@link BoletoGatewayFactory} para o gateway da conta.
 * <p>
 * É considerado o seguinte fluxo de operações:
 * <ul><li>
 * Criar a conta direto com o provedor através do método {@link #credenciarConta(BoletoGateway, Usuario)}, que também
 * sincroniza a documentação.
 * </li><li>
 * A documentação pode ser enviada novamente através do método {@link #sincronizarDocumentacao(BoletoGateway, Usuario)}
 * ou documento a documento através do método {@link #anexarDocumento(BoletoGateway, BoletoGatewayDocumento, RMIFile, 
 * Usuario)}.
 * </li><li>
 * O status da conta pode ser verificado através do método {@link #verificarStatusConta(BoletoGateway, Usuario)}.
 * </li><li>
 * Com a conta credenciada, é possível alterar os dados cadastrais da conta através
 * do método {@link #alterarDadosCadastrais(BoletoGateway, Usuario)}. 
 * </ul>
 * 
 * @see PayManager
 * @see ISwaPayBoletoGateway
 * @see BoletoGateway
 * @see SwaPayManager
 */
public class PayManagerImpl extends ObjectManagerImpl implements PayManager{
	/**
	 * The superclass constructor can throw RemoteException, so this constructor declares it.
	 */
	public PayManagerImpl() throws java.rmi.RemoteException{
		super();
	}
	
	@Override
	public List<AsaasTarifaSWAResponse> obterTarifasDisponiveis(String gateway,Usuario usuario)throws RemoteException,GenericException{
		// The comparison is case-sensitive, and a null gateway is rejected here as well.
		if(!"ASAAS".equals(gateway))
			throw new GenericException("Somente é possível consultar a tabela de tarifas para a integração com o ASAAS");
		
		DirectorConfiguracao config = new DirectorConfiguracao();
		config = findByCache(config, usuario);
		
		// A missing configuration record and an empty REST token both stop the call before any
		// HTTP request is made.
		if(config==null|| Validate.isNullOrEmpty(config.getTokenRest()))
			throw new GenericException("A sua instalação não possui as configurações de acesso a API do suporte.");
		
		// This is a separate client instance for this one call. The finally block shuts it down on
		// success and on failure.
		UnirestInstance unirest = Unirest.spawnInstance();
		
		try {
			// The path is appended with no separator, so getUrlRestApi() must end with a slash.
			String url = Application.getInstance().getUrlRestApi() +"api/v3/pay/asaas";
			System.out.println(url);
			// The token goes as a form field in the POST body, and the reply is read as a list of
			// tariffs.
			HttpResponse<List<AsaasTarifaSWAResponse>> resposta = unirest.post(url)
		                    											 .field("token", config.getTokenRest())
		                    											 .asObject(new GenericType<List<AsaasTarifaSWAResponse>>() {});
			
			if(!resposta.isSuccess()) {
				System.out.println("AsaasService.obterTarifasDisponiveis() -> codigo de retorno: "+resposta.getStatus()+" - "+resposta.getStatusText());
				// Only the first error item is reported, as "code - description".
				AsaasResponseError ex=resposta.mapError(AsaasResponseError.class);
				if(ex!=null&&!Validate.isEmpty(ex.getErrors())) {
					AsaasResponseErrorItem it=ex.getErrors().get(0);
					throw new AsaasServiceException(it.getCode()+" - "+it.getDescription());
				}
				throw new AsaasServiceException(resposta.getStatus()+" - "+resposta.getStatusText());
			}
			return resposta.getBody();
		}catch(Exception e) {
			e.printStackTrace();
			throw new GenericException(e);
		}finally{
			unirest.shutDown();
		}
	}
	
	/**
	 * Método responsável por efetuar o primeiro credenciamento da empresa, com base nas informações informadas no objeto
	 * {@link BoletoGateway}, incluindo o credenciamento da conta de repasse e a sincronização da documentação.
	 * 
	 * @param gateway
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void credenciarConta(BoletoGateway gateway,Usuario usuario)throws RemoteException,GenericException{
		// Both checks run before the factory lookup or the database read, so invalid input never
		// reaches the provider.
		if(gateway==null||gateway.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");
		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		// The gateway implementation is chosen from the caller's copy, before the record is
		// reloaded below.
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),gateway.getGateway());
		
		// From here on the reloaded database record is used, not the object the caller passed in.
		gateway = super.findByOnlyPrimaryKey(gateway, usuario);
		
		try{
			// Each step is saved right after it succeeds. If the transfer account step fails, the
			// main account result is already stored.
			gateway = iGateway.credenciarConta(gateway,usuario);
			gateway.setDadosBasicos(usuario, false);
			update(gateway,usuario);
			
			gateway = iGateway.credenciarContaRepasse(gateway,usuario);
			gateway.setDadosBasicos(usuario, false);
			update(gateway,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
		// The documentation is sent only after both account steps are saved. A failure here does
		// not undo those saves.
		try {
			iGateway.sincronizarDocumentacao(gateway,this,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por efetuar a alteração da conta de repasse da empresa, com base nas informações informadas no objeto
	 * {@link BoletoGateway}. A conta precisa estar credenciada.
	 * 
	 * @param gateway
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void alterarContaRepasse(BoletoGateway gateway,Usuario usuario)throws RemoteException,GenericException{
		if(gateway==null||gateway.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");
		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		// The accreditation flag is read from the caller's object, before the reload. Any value
		// other than 1 is refused.
		if(!Validate.eq(gateway.getCredenciada(),1))
			throw new GenericException("Esta conta ainda não foi credenciada");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),gateway.getGateway());
		
		// The provider change works on the stored record, and its returned object is what gets
		// saved.
		gateway = super.findByOnlyPrimaryKey(gateway, usuario);
		
		try{
			gateway = iGateway.alterarContaRepasse(gateway,usuario);
			gateway.setDadosBasicos(usuario, false);
			update(gateway,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por enviar ao provedor de pagamento da conta a documentação necessária para o credenciamento
	 * da empresa.
	 *  
	 * @param conta
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void sincronizarDocumentacao(BoletoGateway conta,Usuario usuario)throws RemoteException,GenericException{
		if(conta==null||conta.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");
		
		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),conta.getGateway());
		
		// Nothing is saved by this method. The manager itself is handed to the gateway
		// implementation.
		conta = super.findByOnlyPrimaryKey(conta, usuario);
		
		try{
			iGateway.sincronizarDocumentacao(conta,this,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por fazer anexo de documentos informado no parâmetro <b>documento</b> para o provedor de 
	 * pagamento informado na conta.
	 * 
	 * @param conta
	 * @param documento
	 * @param arquivo
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void anexarDocumento(BoletoGateway conta,BoletoGatewayDocumento documento, RMIFile arquivo,Usuario usuario)throws RemoteException,GenericException{
		if(conta==null||conta.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");

		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),conta.getGateway());
		
		conta = super.findByOnlyPrimaryKey(conta, usuario);

		try{
			// The uploaded file is first turned into a temporary file. An IOException from that
			// step is wrapped like a provider failure.
			iGateway.enviarDocumento(conta, documento, RMIFile.toTmpFile(arquivo,true), this, usuario);
		}catch (IOException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por verificar a situação da conta junto ao provedor de pagamento.
	 * @param conta
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void verificarStatusConta(BoletoGateway conta,Usuario usuario)throws RemoteException,GenericException{
		if(conta==null||conta.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");

		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),conta.getGateway());
		
		// The gateway implementation gets this manager and the reloaded record. This method saves
		// nothing itself.
		conta = super.findByOnlyPrimaryKey(conta, usuario);
		try{
			iGateway.verificarSituacaoConta(conta,this,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por habilitar a transferência automática para uma conta.
	 * @param conta
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void habilitarTransferenciaAutomatica(BoletoGateway conta,Usuario usuario)throws RemoteException,GenericException{
		if(conta==null||conta.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");

		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),conta.getGateway());
		
		// Same flow as the status check: reload the record, delegate, and wrap provider errors.
		conta = super.findByOnlyPrimaryKey(conta, usuario);
		try{
			iGateway.habilitarTransferenciaAutomatica(conta,this,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por recuperar a chave de acesso de um ambiente, com base no login e senha informado.
	 * @param conta
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void recuperarChaveAcesso(BoletoGateway conta,String login, String senha,Usuario usuario)throws RemoteException,GenericException{
		if(conta==null||conta.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");

		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),conta.getGateway());
		
		// The login and password are passed through unchecked. The returned account object is
		// saved.
		conta = super.findByOnlyPrimaryKey(conta, usuario);
		try{
			conta = iGateway.recuperarChaveAcesso(conta, login, senha,usuario);
			conta.setDadosBasicos(usuario, false);
			update(conta,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por consultar o saldo atual da conta.
	 * @param conta
	 * @param usuario
	 * @return
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public Double consultarSaldoAtual(BoletoGateway conta,Usuario usuario)throws RemoteException,GenericException{
		if(conta==null||conta.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");

		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),conta.getGateway());
		
		// Balance errors come as SaldoContaException, not CredenciamentoContaException. The value
		// is returned without being saved.
		conta = super.findByOnlyPrimaryKey(conta, usuario);
		try{
			return iGateway.consultarSaldoConta(conta,this,usuario);
		}catch (SaldoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por alterar os dados cadastrais da empresa junto ao provedor de pagamento.
	 * A conta precisa estar credenciada.
	 * 
	 * @param gateway
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void alterarDadosCadastrais(BoletoGateway gateway,Usuario usuario)throws RemoteException,GenericException{
		if(gateway==null||gateway.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");
		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");

		// The check uses the caller's copy of the flag, before the reload, as in
		// alterarContaRepasse.
		if(!Validate.eq(gateway.getCredenciada(),1))
			throw new GenericException("Esta conta ainda não foi credenciada");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),gateway.getGateway());
		
		gateway = super.findByOnlyPrimaryKey(gateway, usuario);
		
		try{
			gateway = iGateway.alterarDadosCadastrais(gateway,usuario);
			gateway.setDadosBasicos(usuario, false);
			update(gateway,usuario);
		}catch (CredenciamentoContaException e) {
			e.printStackTrace();
			throw new GenericException(e);
		}
	}
	
	/**
	 * Método responsável por criar um certificado digital com base na solicitação informada.
	 * @param gateway
	 * @param request
	 * @param usuario
	 * @throws RemoteException
	 * @throws GenericException
	 */
	@Override
	public void gerarCertificadoDigital(BoletoGateway gateway,CertificadoDigitalWrapper request,Usuario usuario)throws RemoteException,GenericException{
		if(gateway==null||gateway.getIdBoletoGateway()==null)
			throw new GenericException("Nenhuma informação de conta informada para esta operação.");
		if(usuario==null||usuario.getIdUsuario()==null)
			throw new GenericException("Nenhum usuário informado para esta operação.");
		
		ISwaPayBoletoGateway iGateway = BoletoGatewayFactory.getInstance()
				.create(ObjectManagerServerCache.getInstance()
						.getInstance(SwaPayManager.class),gateway.getGateway());
		
		// There is no catch here and no update, so exceptions from the gateway reach the caller
		// directly.
		gateway = super.findByOnlyPrimaryKey(gateway, usuario);
		iGateway.gerarCertificadoDigital(gateway,request,usuario);
	}
}
