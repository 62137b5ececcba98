/*
 * Links a profile to a customer record in the Asaas payment API and keeps a local AsaasCliente row
 * pointing at that customer; it can also push locally configured notification settings onto the
 * customer. obterClienteAsaas is the entry point. It validates the input, reads the local row
 * (findClienteInJacad) and the remote customer by CPF/CNPJ (findClienteInAsaas through
 * consultarCliente), then creates, recreates or updates the remote customer. It then inserts or
 * updates the local row, either through a caller-supplied Transaction or through the shared
 * ObjectManager. Every HTTP call spawns its own Unirest instance and shuts it down in a finally
 * block. The notification path reads the customer's remote events, maps local AsaasNotificacao
 * rows onto them and posts each changed event.
 */
package financeiro.webservice.asaas;

import base.beansutils.ValidarCPF;
import base.persistencia.tables.perfil.Perfil;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;

import financeiro.config.ConfiguracaoFinanceiro;
import financeiro.persistencia.tables.asaas.AsaasCliente;
import financeiro.persistencia.tables.asaas.AsaasClienteTipoGateway;
import financeiro.persistencia.tables.asaas.AsaasNotificacao;
import financeiro.webservice.AsaasServiceDuplicateEntryException;
import financeiro.webservice.AsaasServiceException;
import financeiro.webservice.asaas.client.AsaasClientRequest;
import financeiro.webservice.asaas.client.AsaasClientResponse;
import financeiro.webservice.asaas.client.AsaasConsultaCliente;
import financeiro.webservice.asaas.client.AsaasResponseError;
import financeiro.webservice.asaas.client.AsaasResponseErrorItem;
import financeiro.webservice.asaas.msg.AsaasClienteNotificacaoRequest;
import financeiro.webservice.asaas.msg.AsaasClienteNotificacaoResponse;
import financeiro.webservice.asaas.msg.AsaasConsultaClienteNotificacaoResponse;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestException;
import kong.unirest.UnirestInstance;

import swa.persistency.Transaction;
import swa.persistency.beans.Base;
import swa.persistency.beans.IUsuario;
import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;
import swa.persistency.manager.ObjectManagerServerCache;

/**
 * Lazily created singleton; its only state is the ObjectManager used for every local read and
 * write that is not done through a caller's Transaction.
 */
public class AsaasServiceCustomer {
	
	/**
	 * Set once by getInstance and reused for the life of the class loader.
	 */
	private static AsaasServiceCustomer instance;
	/**
	 * Taken from ObjectManagerServerCache in the constructor and used for all non-transactional
	 * persistence, including the notification lookup.
	 */
	private ObjectManager manager;
	
	private AsaasServiceCustomer() throws GenericException, RemoteException {
		this.manager = ObjectManagerServerCache.getInstance().getInstance(ObjectManager.class);
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot each build a separate instance; a failure
	 * in the constructor leaves the field null, so the next call tries again.
	 */
	public static synchronized AsaasServiceCustomer getInstance() throws GenericException, RemoteException {
		if (AsaasServiceCustomer.instance == null) {
			AsaasServiceCustomer.instance = new AsaasServiceCustomer();
		}
		return AsaasServiceCustomer.instance;
	}


	/**
	 * Convenience overload that passes a null Transaction, so the local row is written directly
	 * through the ObjectManager rather than inside a caller's transaction.
	 */
	public AsaasCliente obterClienteAsaas(Perfil perfil, IUsuario usuario, String ambiente, String tokenApi, boolean habilitarNotificacoes, AsaasClienteTipoGateway tipoGateway, Integer idGateway, boolean isAtualizarNotificacoesAsaas, ConfiguracaoFinanceiro config, String tipoLog) throws AsaasServiceException, UnirestException {
		return obterClienteAsaas(perfil, usuario, ambiente, tokenApi, habilitarNotificacoes, tipoGateway, idGateway, isAtualizarNotificacoesAsaas, null, config, tipoLog);
	}
	
	/**
	 * Obter o customer id do asaas, se ele não existe cria um.
	 */
	public AsaasCliente obterClienteAsaas(Perfil perfil, IUsuario usuario, String ambiente, String tokenApi, boolean habilitarNotificacoes, AsaasClienteTipoGateway tipoGateway, Integer idGateway, boolean isAtualizarNotificacoesAsaas, Transaction trxx, ConfiguracaoFinanceiro config, String tipoLog) throws AsaasServiceException {

		// A natural person must have a valid CPF before anything is sent to Asaas; other person
		// types skip this check here.
		if ("FISICA".equals(perfil.getTipoPessoa()) && !ValidarCPF.validarCPF(perfil.getCpf(), true))
			throw new AsaasServiceException("(Integradora) \u00c9 necess\u00e1rio que o pagador tenha um CPF v\u00e1lido para registrar pagamentos por boletos, cart\u00e3o de cr\u00e9dito ou PIX");
		
		// The local row is keyed by profile, gateway type and gateway id, so a missing gateway id
		// makes the lookup and insert meaningless and is rejected up front.
		if(idGateway == null)
			throw new AsaasServiceException("O cliente necessita ser associado \u00e0 um gateway de boletos ou PIX");
		
		try {
			
			//Verifico se o cliente tem identificador da asaas gravado localmente
			AsaasCliente ac =  findClienteInJacad(perfil, tipoGateway, idGateway, trxx, tokenApi);
			
			// isUpdate decides later between update and insert: it is true only when a local row
			// exists and already holds a remote id, and the recreate branch resets it to false
			// after deleting that row.
			boolean isUpdate = ac != null && (ac.getIdAsaas() != null);			
			
			// Set by any branch that creates or changes the remote customer; when it stays false
			// and a local row exists, the row is returned as is.
			boolean mustPersist = false;
			
			//Procuro o customer no Asaas
			AsaasClientResponse ret = findClienteInAsaas(perfil, ambiente, tokenApi, tipoLog);
			// With no customer found in Asaas, the branches below always create a new one.
			boolean clienteCriado = ret == null;
			
			// Built once and reused both as the body of create or update calls and as the
			// reference for hasSomeModifications.
			AsaasClientRequest clientRequest = AsaasClientRequest.create(perfil, habilitarNotificacoes, config);
			
			// The four cases are: neither record found, so create remotely; local row but no
			// remote customer, so delete the row and create remotely; both found, so update
			// remotely only if the data differs; remote customer but no local row, which falls
			// through every branch and leads below to a new local row pointing at the existing
			// customer.
			if(ret == null && ac == null) {
				
				ret = criarClienteAsaas(clientRequest, tokenApi, ambiente, tipoLog);
				mustPersist = true;
				
			} else if((ret == null && ac != null)) {
				
				// Mesmo tendo em nossa base a referência para o cliente, não foi possível recuperá-lo por meio do endpoint do asaas.
				// Então, removemos o registro local, criamos um novo cliente no asaas e gravamos a referência de idAsaas para o recém criado.
				
				if(ac != null) {
					// The stale local row is deleted in the same unit of work the caller chose, so
					// the later insert of the replacement row follows the same path.
					if(trxx != null) {
						trxx.delete(ac, usuario);
					} else {
						ac =  manager.delete(ac, usuario);
					}
					// The row was deleted, so the replacement must be inserted, not updated.
					isUpdate = false;
				}
				
				ret = criarClienteAsaas(clientRequest, tokenApi, ambiente, tipoLog);
				mustPersist = true;
			} else if(ret != null && ac != null) {
				
				//Verifico se deve atualizar os dados do cliente
				if(hasSomeModifications(ret, clientRequest)) {
					//Atualizo os dados do cliente no ASAAS
					
					String idAsaas = !Validate.eq(ac.getIdAsaas(), ret.getId()) ? ret.getId()
							: ac.getIdAsaas();
					
					// The id used is the remote customer's own id when it differs from the one
					// stored locally, so the PUT always targets the customer that the CPF/CNPJ
					// search returned.
					ret = atualizarClienteAsaas(idAsaas, clientRequest, tokenApi, ambiente, tipoLog);
					mustPersist = true;
				}
			}
			
			// ret can only be null here if a create or update call returned no body.
			if(ret == null)
				throw new AsaasServiceException("Erro ao obter os dados do cliente com a plataforma");

			System.out.println("AsaasService.obterClienteAsaas() - retorno do request de create/update do cliente");
			System.out.println(ret);
			
			//Verifico se preciso persistir ou atualizar os dados no bd
			if(ac != null && !mustPersist) 
				return ac;
			
			// An existing row with nothing to persist has already returned above, without any
			// notification sync; here either no local row exists, or mustPersist is set and the
			// row gets fresh audit data.
			if(ac == null) {
				//Se aqui null é porque não tinha nada no bd, então preencho informações para inserir 
				ac = new AsaasCliente();
				// The new row carries the same three keys that findClienteInJacad filters on, so a
				// later call finds it again.
				ac.setIdPerfil(perfil.getIdPerfil());
				ac.setTipoGateway(tipoGateway);
				ac.setIdGateway(idGateway);
				ac.setDadosBasicos(usuario, true);
				
				// A primary key is drawn from the generator only when a transaction is supplied;
				// the non-transactional insert below receives the row without one.
				if(trxx != null)
				ac.setIdAsaasCliente(manager.getGen(ac, trxx));
			} else {
				//Se não, atualiza os dados
				ac.setDadosBasicos(usuario,	false);
			}
			
			//setando as informações do cliente do asaas
			ac.setIdAsaas(ret.getId());
			// Both the remote id and the remote object type are copied from the latest API
			// response, so the row reflects the customer that was just created or updated.
			ac.setIdObject(ret.getObject());
			
			// Inside a transaction the call result is not reassigned, whereas the ObjectManager
			// path replaces ac with the returned object.
			if(isUpdate) {
				if(trxx != null) {
					trxx.update(ac, usuario);					
				} else {
					ac = manager.update(ac, usuario);						
				}
			} else {
				// An insert can collide with a row added concurrently for the same keys; that case
				// is caught separately below.
				try {
					if(trxx != null) {
						trxx.insert(ac, usuario);
					} else {
						ac = manager.insert(ac, usuario);
					}
				} catch (Exception e) {
					
					// Erro ao inserir no bd o idAsaas recuperado do gateway.
					// Se for um erro de duplicidade de chave, removo o cliente recém criado no asaas.
					if(e.getMessage().contains("Duplicate entry")) {
						// A duplicate key means another row already holds this link, so a
						// customer created by this call is deleted from Asaas before failing.
						if(clienteCriado)
							removerClienteAsaas(ac.getIdAsaas(), tokenApi, ambiente, tipoLog);
						// Rethrown as its own type so the outer catch lets it through unchanged
						// and callers can tell a duplicate link from other failures.
						throw new AsaasServiceDuplicateEntryException(e.getMessage());
					}
					
					// Any other insert failure is rethrown with the profile, remote id, gateway id
					// and gateway type appended, and then wrapped by the outer catch into an
					// AsaasServiceException.
					StringBuilder message = new StringBuilder(e.getMessage());
					message.append("Erro ao tentar inserir o idAsaas para o perfil: " + ac.getIdPerfil() + " ");
					message.append("Erro ao tentar inserir o idAsaas: " + ac.getIdAsaas() + " ");
					message.append("para o gateway: " + idGateway + " ");
					message.append("do tipo :" + ac.getTipoGateway() + " ");
					throw new Exception(message.toString());
				}
			}
			
			// Re-reads the row by primary key, through the transaction when one is given, so the
			// caller receives the stored state and not the in-memory object.
			if(trxx != null)
				ac = manager.findByOnlyPrimaryKey(ac, trxx, (Base) usuario);
			else 
				ac = manager.findByOnlyPrimaryKey(ac, (Base) usuario);
			
			// Notification settings are pushed only when both the caller's update flag and
			// habilitarNotificacoes are true; otherwise the persisted row is returned directly.
			if(!isAtualizarNotificacoesAsaas || !habilitarNotificacoes) {
				System.out.println("AsaasService.obterClienteAsaas() -> dispensando a atualiza\u00e7\u00e3o das notifica\u00e7\u00f5es com o asaas (pix e cc)");
				return ac;
			}
			
			// Returns the same row it receives; any notification failure surfaces as an
			// AsaasServiceException from the catch below.
			return atualizarEventosNotificacaoCliente(ac, manager, usuario, ambiente, tokenApi);
		} catch (UnirestException ue) {
			// UnirestException is unchecked in this library, so it is rethrown untouched even
			// though the signature does not declare it.
			throw ue;
		} catch (AsaasServiceDuplicateEntryException asdee) {
			throw asdee;
		} catch (Exception e) {
			e.printStackTrace();
			throw new AsaasServiceException(e.getMessage());
		}
	}
	
	/**
	 * POSTs a new customer and returns the parsed body; non-success statuses become exceptions, so
	 * a normal return always comes from a 2xx response.
	 */
	private AsaasClientResponse criarClienteAsaas(AsaasClientRequest clientRequest, String tokenApi, String ambiente, String tipoLog) throws Exception, UnirestException {
		
		// A dedicated instance per call, closed in finally, so no client configuration or
		// connection state is shared between requests.
		UnirestInstance unirest = Unirest.spawnInstance();
		
		try {
			
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/customers";
			
			// Each outgoing call is recorded through AsaasService with the token and a path label
			// before the request is sent.
			AsaasService.getInstance().registrarLogRequest(tokenApi, "/v3/customers/", tipoLog);
			
			System.out.println(url);
			System.out.println(clientRequest);
			
			HttpResponse<AsaasClientResponse> resposta = unirest.post(url)
					.header("Content-Type",	"application/json")
					.header("access_token",	tokenApi)
					.body(clientRequest)
					.asObject(AsaasClientResponse.class);
			
			System.out.println("AsaasService.obterClienteAsaas() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			
			// Status mapping: 401 or 403 means a bad API token, 404 means the customer is missing,
			// and any other failure uses the error text built from the response body.
			if (!resposta.isSuccess()) {
				
				if(resposta.getStatus() == 401 || resposta.getStatus() == 403 || resposta.getStatus() == 403) {
					throw new AsaasServiceException("Acesso n\u00e3o autorizado, verifique o token de API configurado no seu sistema");
				}
				
				if(resposta.getStatus() == 404) {
					throw new AsaasServiceException("N\u00e3o foi poss\u00edvel encontrar os dados do cliente na plataforma do ASAAS.");
				}
				
				String error = AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class));
				// The status code and message are added only when error text could be built;
				// otherwise the exception carries no message.
				if(error != null) {
					error = "N\u00e3o foi poss\u00edvel obter os dados do cliente na plataforma do ASAAS (error code " + resposta.getStatus() + " message: " + error + " )";	
				}				
				
				throw new AsaasServiceException(error);
			}
			
			return resposta.getBody();
		} catch (UnirestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			// Runs on success and on every exception path, so the spawned instance is always
			// released.
			unirest.shutDown();
		}
	}
	
	/**
	 * DELETEs a customer by remote id; it is used only to roll back a customer created in the same
	 * call when the local insert hits a duplicate key, and its return value is ignored there.
	 */
	private AsaasClientResponse removerClienteAsaas(String idAsaas, String tokenApi, String ambiente, String tipoLog) throws Exception, UnirestException {
		
		UnirestInstance unirest = Unirest.spawnInstance();
		
		try {
			
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/customers/" + idAsaas;
			
			AsaasService.getInstance().registrarLogRequest(tokenApi, "/v3/customers/" + idAsaas, tipoLog);
			
			System.out.println(url);
			System.out.println(idAsaas);
			
			HttpResponse<AsaasClientResponse> resposta = unirest.delete(url)
					.header("Content-Type",	"application/json")
					.header("access_token",	tokenApi)
					.asObject(AsaasClientResponse.class);
			
			System.out.println("AsaasService.obterClienteAsaas() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			
			if (!resposta.isSuccess()) {
				
				if(resposta.getStatus() == 401 || resposta.getStatus() == 403 || resposta.getStatus() == 403) {
					throw new AsaasServiceException("Acesso n\u00e3o autorizado, verifique o token de API configurado no seu sistema");
				}
				
				if(resposta.getStatus() == 404) {
					throw new AsaasServiceException("N\u00e3o foi poss\u00edvel encontrar os dados do cliente na plataforma do ASAAS.");
				}
				
				String error = AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class));
				if(error != null) {
					// Unlike the create call, the text built from the error body only decides
					// whether a message exists; the message itself shows just the status code.
					error = "N\u00e3o foi poss\u00edvel obter os dados do cliente na plataforma do ASAAS (error code " + resposta.getStatus() + ")";	
				}				
				
				throw new AsaasServiceException(error);
			}
			
			return resposta.getBody();
		} catch (UnirestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}
	
	/**
	 * PUTs the new data onto an existing customer and returns the updated record as Asaas reports
	 * it.
	 */
	private AsaasClientResponse atualizarClienteAsaas(String idAsaas, AsaasClientRequest clientRequest, String tokenApi, String ambiente, String tipoLog) throws Exception {
		UnirestInstance unirest = Unirest.spawnInstance();
		
		try {
			
			System.out.println("++++++++ atualizando cliuente asaas ++++++++");
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/customers/" + idAsaas + "";
			
			AsaasService.getInstance().registrarLogRequest(tokenApi, "/v3/customers/", tipoLog);
			
			System.out.println(url);
			System.out.println(clientRequest);
			
			HttpResponse<AsaasClientResponse> resposta = unirest.put(url)
					.header("Content-Type",	"application/json")
					.header("access_token",	tokenApi)
					.body(clientRequest)
					.asObject(AsaasClientResponse.class);
			
			System.out.println("AsaasService.obterClienteAsaas() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			
			if (!resposta.isSuccess()) {
				
				if(resposta.getStatus() == 401 || resposta.getStatus() == 403 || resposta.getStatus() == 403) {
					throw new AsaasServiceException("Acesso n\u00e3o autorizado, verifique o token de API configurado no seu sistema");
				}
				
				if(resposta.getStatus() == 404) {
					throw new AsaasServiceException("N\u00e3o foi poss\u00edvel encontrar os dados do cliente na plataforma do ASAAS.");
				}
				
				// The status code is always in the message, and the API's own error text is
				// appended only when it could be built.
				String errorMessage = "N\u00e3o foi poss\u00edvel obter os dados do cliente na plataforma do ASAAS (error code " + resposta.getStatus() + ")";		
				
				String error = AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class));
				if(error != null) {
					errorMessage += " errorMessage: " + error;	
				}
				
				throw new AsaasServiceException(errorMessage);
			}
			
			return resposta.getBody();
		} catch (UnirestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new GenericException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}
	
	/**
	 * Finds the remote customer by tax id: the CPF for a natural person, the CNPJ otherwise, both
	 * sent under the cpfCnpj query field.
	 */
	private AsaasClientResponse findClienteInAsaas(Perfil perfil, String ambiente, String tokenApi, String tipoLog) throws AsaasServiceException, UnirestException {
		String field;
		String value;

		if("FISICA".equals(perfil.getTipoPessoa())) {
			field = "cpfCnpj";
			value = perfil.getCpf();
		} else {
			field = "cpfCnpj";
			value = perfil.getCnpj();
		}
		
		AsaasClientResponse ret = null;
		// Only the first page, starting at offset 0 with up to 100 results, is read.
		AsaasConsultaCliente existentes = consultarCliente(field, value, 0, ambiente, tokenApi, tipoLog);
		List<AsaasClientResponse> clientesCadastrados = existentes.getData();
		// The first returned customer is taken; with several customers sharing a tax id, the rest
		// are ignored, and an empty or missing list yields null.
		if (Validate.isNotEmpty(clientesCadastrados)) {
			for (AsaasClientResponse acr : clientesCadastrados) {					
				ret = acr;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Loads the local link rows for this profile, gateway type and gateway id, and returns the one
	 * whose boleto or PIX gateway token equals tokenApi, or null when none matches.
	 */
	private AsaasCliente findClienteInJacad(Perfil perfil, AsaasClienteTipoGateway tipoGateway, Integer idGateway, Transaction trxx, String tokenApi) throws Exception {
		
		// The probe object carries only the three filter fields that findByOthersFields uses for
		// the lookup.
		AsaasCliente ac =  new AsaasCliente();
		ac.setIdPerfil(perfil.getIdPerfil());
		ac.setTipoGateway(tipoGateway);
		ac.setIdGateway(idGateway);
		
		// Pode encontrar mais de 1 cliente, porque podemos ter gateways de pix e boleto do mesmo tipo
		// então é necessário identificar pelo token certo
		
		ArrayList<AsaasCliente> acs =  new ArrayList<AsaasCliente>();
		
		if(trxx != null) {
			acs = (ArrayList<AsaasCliente>)manager.findByOthersFields(ac, trxx, null);
		} else {
			acs = (ArrayList<AsaasCliente>)manager.findByOthersFields(ac, null);
		}
		
		if(!acs.isEmpty()) {
			
			AsaasCliente aux = null ;
			// The first row whose token matches wins, so two gateways of the same type are told
			// apart by the API token in use.
			for (AsaasCliente asaasCliente : acs) {
				if(StringUtil.in(tokenApi, asaasCliente.get_tokenApiBoletoGateway(), asaasCliente.get_tokenApiPixGateway())) {	
					aux = asaasCliente;
					break;
				}
			}
			
			if(aux == null) {
				ac = null;
			} else {
				ac = aux;
			}
			
			
		} else {
			ac = null;
		}
		
		return ac;
	}
	
	/**
	 * Verifica se tem novas informações que precisam atualizar o cadastro dentro do Asaas
	 * @param ret
	 * @param clientRequest
	 * @return atualiza o cadastro no asaas
	 */
	private boolean hasSomeModifications(AsaasClientResponse ret, AsaasClientRequest clientRequest) {
				
		// The name is always compared; the other fields count as changed only when the request
		// actually supplies a value, so a blank local email or phone never forces an update.
		if(!clientRequest.getName().equals(ret.getName()))
			return true;
		
		if(!Validate.isNullOrEmpty(clientRequest.getEmail()) && !clientRequest.getEmail().equals(ret.getEmail())) 
			return true;
		
		// Phones are compared after both sides pass through StringUtil.removeCaracteresEspeciais,
		// so only the normalized values decide whether the customer changed.
		if(!Validate.isNullOrEmpty(StringUtil.removeCaracteresEspeciais(clientRequest.getPhone())) && !StringUtil.removeCaracteresEspeciais(clientRequest.getPhone()).equals(StringUtil.removeCaracteresEspeciais(ret.getPhone()))) 
			return true;
		
		if(!Validate.isNullOrEmpty(StringUtil.removeCaracteresEspeciais(clientRequest.getMobilePhone())) && 
		   !StringUtil.removeCaracteresEspeciais(clientRequest.getMobilePhone()).equals(StringUtil.removeCaracteresEspeciais(ret.getMobilePhone()))) 
			return true;
		
		if(!Validate.isNullOrEmpty(clientRequest.getCpfCnpj()) && !clientRequest.getCpfCnpj().equals(ret.getCpfCnpj())) 
			return true;
		
		// No difference in any of the five fields means no PUT is sent and the stored row is
		// returned unchanged.
		return false;
		
	}
	
	 /**
	  * Consulta cliente no Asaas
	  * @throws AsaasServiceException
	  * @throws UnirestException
	  */
	public AsaasConsultaCliente consultarCliente(String field, Object value, Integer offset, String ambiente, String tokenApi, String tipoLog) throws AsaasServiceException, UnirestException {
		
		// Returns one page of customers filtered by a single query field; callers page with
		// offset, and each page holds up to 100 results.
		System.out.println("AsaasService.consultarCliente() field: " + field + "=" + value.toString() + " -> offset: " + offset);
		
		UnirestInstance unirest = Unirest.spawnInstance();		
		
		try {
			
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/customers";
			
			System.out.println(url);
			
			AsaasService.getInstance().registrarLogRequest(tokenApi, "/v3/customers/", tipoLog);
			
			// The body is read as a raw string and parsed below, so that the Gson settings from
			// AsaasService apply instead of the client's default mapper.
			HttpResponse<String> resposta = unirest.get(url)
					.header("Content-Type",	"application/json")
					.header("access_token",	tokenApi)
					.queryString(field, value)
					.queryString("offset", offset)
					.queryString("limit", 100)
					.asString();
			
			System.out.println("AsaasService.consultarCliente() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
			
			if (!resposta.isSuccess()) {
				
				// Authorization failures get a fixed message with the status; any other failure
				// uses the text built from the error body.
				if(resposta.getStatus() == 401 || resposta.getStatus() == 403) {
					throw new AsaasServiceException("("+ resposta.getStatus() +") Erro de autoriza\u00e7\u00e3o de acesso com a integradora. Verifique a credencial (token api) de acesso!");
				}
				
				throw new AsaasServiceException(AsaasService.buildStringError(resposta.mapError(AsaasResponseError.class)));
			}
			
			// Uses the same Gson configuration that AsaasService provides for webhook payloads.
			Gson gson = AsaasService.getInstance().getGsonBuilderForWebhook().create();
			
			return gson.fromJson(resposta.getBody(), AsaasConsultaCliente.class);
			
		} catch (UnirestException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the create and update helpers, the cause is kept in the thrown exception.
			throw new AsaasServiceException(e.getMessage(), e);
		} finally {
			unirest.shutDown();
		}
	}
	
	/**
	 * GETs the notification events configured for one remote customer; the request is always
	 * logged with the fixed type CARTAO.
	 */
	private AsaasConsultaClienteNotificacaoResponse getClientNotificationConfiguration(String customerId, String ambiente, String tokenApi) throws AsaasServiceException {
		
		System.out.println("AsaasService.buscarEventosNotificacao() customerId: " + customerId + " -> ambiente: " + ambiente);
		
		UnirestInstance unirest = Unirest.spawnInstance();		
		
		try {
			
			String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/customers/" + customerId + "/notifications";			
			
			AsaasService.getInstance().registrarLogRequest(tokenApi, "/v3/customers/notifications/", "CARTAO");
			
			System.out.println(url);
			
			HttpResponse<AsaasConsultaClienteNotificacaoResponse> resposta = unirest.get(url)
					.header("Content-Type",	"application/json")
					.header("access_token",	tokenApi)
					.asObject(AsaasConsultaClienteNotificacaoResponse.class);
			
			System.out.println("AsaasService.buscarEventosNotificacao() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());

			if (!resposta.isSuccess()) {
				
				if(resposta.getStatus() == 401 || resposta.getStatus() == 403)
					throw new AsaasServiceException("Erro de autoriza\u00e7\u00e3o de acesso com a integradora. Verifique a credencial (token api) de acesso!");
				
				AsaasResponseError ex = resposta.mapError(AsaasResponseError.class);
				
				// Only the first error item is reported, as code and description; a failed
				// response with no items falls through to return the body.
				if(ex != null && !Validate.isEmpty(ex.getErrors())) {
					AsaasResponseErrorItem it = ex.getErrors().get(0);
					throw new AsaasServiceException(it.getCode() + " - " + it.getDescription());
				}
			}
			
			return resposta.getBody();
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AsaasServiceException(e.getMessage());
		} finally {
			unirest.shutDown();
		}
	}
	
	/**
	 * Sends each event back to Asaas as its own POST on /v3/notifications/{id}, with a fresh
	 * client per event.
	 */
	private void atualizarEventosNotificacao(List<AsaasClienteNotificacaoResponse> events, String ambiente, String tokenApi) throws AsaasServiceException {
		
		System.out.println("AsaasService.atualizarEventosNotificacao() -> ambiente: " + ambiente);
		for(AsaasClienteNotificacaoResponse notification : events) {
			
			System.out.println("AsaasService.atualizarEventosNotificacao() - DADOS");
			System.out.println("event: " + notification.getEvent() + " schedule: " + notification.getScheduleOffset());
			
			// Events flagged as deleted are skipped and are not sent.
			if(notification.isDeleted()) {
				System.out.println("AsaasService.atualizarEventosNotificacao() -> evento sinalizado como deletado, ignorando a execu\u00e7\u00e3o.");
				continue;
			}
			
			UnirestInstance unirest = Unirest.spawnInstance();
			
			try {
				
				System.out.println(notification);
				
				// The request body comes from notification.build(), so the flags and offset set by
				// the caller are what gets sent.
				AsaasClienteNotificacaoRequest nova = notification.build();
				
				String url = AsaasService.getInstance().getUrlApi(ambiente) + "/v3/notifications/" + notification.getId();
				
				System.out.println(url);
				
				AsaasService.getInstance().registrarLogRequest(tokenApi, "/v3/notifications/", "CARTAO");
				
				HttpResponse<AsaasClienteNotificacaoResponse> resposta = unirest.post(url)
						.header("Content-Type",	"application/json")
						.header("access_token",	tokenApi)
						.body(nova)
						.asObject(AsaasClienteNotificacaoResponse.class);
				
				// On failure, 401 or 403 gives the token message and otherwise the first error
				// item's description is thrown; both are caught just below.
				if (!resposta.isSuccess()) {
					
					System.out.println("AsaasService.atualizarEventosNotificacao() -> codigo de retorno: " + resposta.getStatus() + " - " + resposta.getStatusText());
					
					if(resposta.getStatus() == 401 || resposta.getStatus() == 403)
						throw new AsaasServiceException("Erro de autoriza\u00e7\u00e3o de acesso com a integradora. Verifique a credencial (token api) de acesso!");
					
					AsaasResponseError ex = resposta.mapError(AsaasResponseError.class);
					
					if(ex != null && !Validate.isEmpty(ex.getErrors())) {
						AsaasResponseErrorItem it = ex.getErrors().get(0);
						throw new AsaasServiceException(it.getDescription());	
					}
				}
				
				AsaasClienteNotificacaoResponse resp = resposta.getBody();
				
				System.out.println("AsaasService.atualizarEventosNotificacao() updated id -> " + resp.getId());
				
			} catch (Exception e) {
				e.printStackTrace();
				
				//Erro de alteração não permitida encerra as atualizações sem lançar exceção
				if(!e.getMessage().contains("o pode ser alterada"))					
					throw new AsaasServiceException(e.getMessage());
				break;
			} finally {
				// Runs even on the break path, so the instance spawned for the current event is
				// always closed.
				unirest.shutDown();
			}
		}
		
		System.out.println("fim--");
	}
	
	/**
	 * Applies local notification settings to the customer's remote events: each event is first
	 * fully disabled and then re-enabled only from a matching local AsaasNotificacao.
	 */
	public void atualizarNotificoesCliente(AsaasCliente cliente, ArrayList<AsaasNotificacao> notificacoes, String ambiente, String tokenApi) throws AsaasServiceException {
		
		// With no local settings nothing is fetched or changed remotely.
		if(notificacoes.isEmpty())
			return;
		
		try {
			
			AsaasConsultaClienteNotificacaoResponse wrapper = getClientNotificationConfiguration(cliente.getIdAsaas(), ambiente, tokenApi);
			
			List<AsaasClienteNotificacaoResponse> eventos = wrapper.getData();			
			List<AsaasClienteNotificacaoResponse> eventosParaAtualizar = new ArrayList<>(0);
			
			for (AsaasClienteNotificacaoResponse event : eventos) {
				
				//Desabilita o evento antes de aplicar a configuração local
				event.setEmailEnabledForCustomer(false);
				// Channel and enabled flags are cleared so that only what the matched local row
				// turns on ends up active.
				event.setSmsEnabledForCustomer(false);
				event.setWhatsappEnabledForCustomer(false);
				event.setPhoneCallEnabledForCustomer(false);
				event.setEmailEnabledForProvider(false);
				event.setSmsEnabledForProvider(false);
				event.setEnabled(false);
				
				AsaasNotificacao an = null;
				
				// Due-date and overdue events use two local keys: offset 0 maps to the *_NO_OFFSET
				// entry and any other offset to the plain name.
				if("PAYMENT_DUEDATE_WARNING".equals(event.getEvent()) && event.getScheduleOffset() == 0) {
					Optional<AsaasNotificacao> ff = notificacoes.stream().filter(aux -> "PAYMENT_DUEDATE_WARNING_NO_OFFSET".equals(aux.getEvento())).findFirst();
					if (ff.isPresent())
						an = ff.get();	
				}
				
				if("PAYMENT_OVERDUE".equals(event.getEvent()) && event.getScheduleOffset() == 0) {
					Optional<AsaasNotificacao> ff = notificacoes.stream().filter(aux -> "PAYMENT_OVERDUE_NO_OFFSET".equals(aux.getEvento())).findFirst();
					if (ff.isPresent())
						an = ff.get();	
				}
				
				if("PAYMENT_DUEDATE_WARNING".equals(event.getEvent()) && event.getScheduleOffset() != 0) {
					Optional<AsaasNotificacao> ff = notificacoes.stream().filter(aux -> "PAYMENT_DUEDATE_WARNING".equals(aux.getEvento())).findFirst();
					if (ff.isPresent())
						an = ff.get();	
				}
				
				if("PAYMENT_OVERDUE".equals(event.getEvent()) && event.getScheduleOffset() != 0) {
					Optional<AsaasNotificacao> ff = notificacoes.stream().filter(aux -> "PAYMENT_OVERDUE".equals(aux.getEvento())).findFirst();
					if (ff.isPresent())
						an = ff.get();	
				}
				
				// Fallback by exact event name. Example: a PAYMENT_OVERDUE event with offset 0
				// first looks for PAYMENT_OVERDUE_NO_OFFSET; if no such row exists, it takes the
				// row named PAYMENT_OVERDUE.
				if(an == null) {
					Optional<AsaasNotificacao> ff = notificacoes.stream().filter(aux -> event.getEvent().equals(aux.getEvento())).findFirst();
					if (ff.isPresent())
						an = ff.get();	
				}
				
				if(an != null) {
	
					// Each channel is enabled only when the local flag equals 1, and the event as
					// a whole only when the local status is ATIVO.
					event.setEmailEnabledForCustomer(Validate.eq(an.getNotificarPagadorPorEmail(), 1));
					event.setSmsEnabledForCustomer(Validate.eq(an.getNotificarPagadorPorSms(), 1));
					event.setWhatsappEnabledForCustomer(Validate.eq(an.getNotificarPagadorPorWhatsapp(), 1));
					event.setPhoneCallEnabledForCustomer(Validate.eq(an.getNotificarPagadorPorLigacaoTelefonica(), 1));
					event.setEmailEnabledForProvider(Validate.eq(an.getNotificarIesPorEmail(), 1));
					event.setSmsEnabledForProvider(Validate.eq(an.getNotificarIesPorSms(), 1));
					event.setEnabled("ATIVO".equals(an.getStatus()));
					// The local offset replaces the remote one, so the schedule sent back comes
					// from the database.
					event.setScheduleOffset(an.getScheduleOffset());
					
					// Only matched events are collected; unmatched events were cleared in memory
					// but are never sent, so they stay as they are in Asaas.
					eventosParaAtualizar.add(event);
				} else
					System.out.println("AsaasService.atualizarNotificoesCliente() nao achou o evento -> " + event.getEvent() + " schedule -> " + event.getScheduleOffset());
			}			
			
			if(!eventosParaAtualizar.isEmpty()) {
											
				for (AsaasClienteNotificacaoResponse a : eventosParaAtualizar) {
					System.out.println("evento: " + a.getEvent() + " offset: " + a.getScheduleOffset());
				}
				
				System.out.println("AsaasService.atualizarEventosNotificacaoCliente() - eventos para atualizar: " + eventosParaAtualizar.size());
				// All collected events are sent in one pass; an unexpected failure aborts the
				// remaining updates.
				atualizarEventosNotificacao(eventosParaAtualizar, ambiente, tokenApi);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AsaasServiceException(e.getMessage());
		}
	}
	
	/**
	 * Loads all AsaasNotificacao rows with an empty probe object and applies them to the customer,
	 * returning the same cliente object unchanged.
	 */
	public AsaasCliente atualizarEventosNotificacaoCliente(AsaasCliente cliente, ObjectManager om, IUsuario usuario, String ambiente, String tokenApi) throws AsaasServiceException {
		
		System.out.println("AsaasService.atualizarEventosNotificacaoCliente() -> customer-id: " + cliente.getIdAsaas() + " ambiente: " + ambiente);

		try {  
			
			ArrayList<AsaasNotificacao> notificacoes = om.findByOthersFields(new AsaasNotificacao(), (Base) usuario);
			
			// With no local notification rows, no request is made to Asaas.
			if(notificacoes.isEmpty())
				return cliente;
			
			atualizarNotificoesCliente(cliente, notificacoes, ambiente, tokenApi);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new AsaasServiceException(e.getMessage());
		}
		
		return cliente;
	}	
}
