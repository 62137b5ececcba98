/*
 * Calls a remote REST API for a client company's financial transactions and returns either raw
 * document bytes or a typed list. Each of the three methods checks the user, the configuration and
 * the application-wide REST base URL in the same order. It then fills a parameter map with the
 * configuration's token, a JSON format flag and the client company id, and passes it with a fixed
 * endpoint path to the inherited service object. The first two methods differ only in endpoint
 * path. The third adds a situation filter and maps the response onto Transacao objects.
 */
package financeiro.manager.impl.suporte;

import base.manager.impl.suporte.SuporteManagerImpl;
import base.persistencia.tables.director.DirectorConfiguracao;
import base.persistencia.tables.permissoes.Usuario;
import base.persistencia.tables.rest.HttpRestMethod;
import base.server.Application;
import base.util.validate.Validate;

import financeiro.manager.suporte.SuporteFinanceiroManager;
import financeiro.persistencia.tables.Transacao;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import swa.persistency.exceptions.GenericException;

public class SuporteFinanceiroManagerImpl extends SuporteManagerImpl implements SuporteFinanceiroManager {

	public SuporteFinanceiroManagerImpl() throws RemoteException {
		super();
	}

	/**
	 * Fetches the boleto document for one transaction as bytes from the boletos endpoint;
	 * transacao must be non-null, since its id is read directly when the parameters are built.
	 */
	@Override
	public byte[] gerarBoletoTransacao(DirectorConfiguracao config, Transacao transacao, Usuario usuario) throws RemoteException, GenericException {
		
		if(usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para esta consulta.");
		}
		
		// The base URL comes from the Application singleton, not from config, so it is checked
		// here alongside config; a missing token is reported by its own check so the message tells
		// the user what to register.
		if (config == null || config.getIdClienteEmpresa() == null || Validate.isNullOrEmpty(Application.getInstance().getUrlRestApi())) {
			throw new GenericException("A Configuração de comunicação está incompleta.");
		}

		if (Validate.isNullOrEmpty(config.getTokenRest())) {
			throw new GenericException("Cadastre o TOKEN de configuração para este cliente.");
		}

		if (config.getIdClienteEmpresa() == null) {
			throw new GenericException("O código do cliente da ACME não foi informado.");
		}

		Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

		parameters.put("token", config.getTokenRest());
		parameters.put("format", "json");
		parameters.put("idClienteEmpresa", config.getIdClienteEmpresa());
		parameters.put("idTransacao", transacao.getIdTransacao());

		// The service receives config and usuario as well as the parameters, and its byte array is
		// returned unchanged, with no check for null or empty content.
		byte result[] = this.service.callAsByteArray(config, "api/v1/financeiros/basicos/clientes/transacoes/boletos/", parameters, usuario);

		return result;
	}
	
	/**
	 * Same checks and parameters as gerarBoletoTransacao, but the document bytes come from the
	 * nfse endpoint instead.
	 */
	@Override
	public byte[] gerarNfseTransacao(DirectorConfiguracao config, Transacao transacao, Usuario usuario) throws RemoteException, GenericException {
		
		if(usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para esta consulta.");
		}
		
		if (config == null || config.getIdClienteEmpresa() == null || Validate.isNullOrEmpty(Application.getInstance().getUrlRestApi())) {
			throw new GenericException("A Configuração de comunicação está incompleta.");
		}

		if (Validate.isNullOrEmpty(config.getTokenRest())) {
			throw new GenericException("Cadastre o TOKEN de configuração para este cliente.");
		}

		if (config.getIdClienteEmpresa() == null) {
			throw new GenericException("O código do cliente da ACME não foi informado.");
		}

		Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

		parameters.put("token", config.getTokenRest());
		parameters.put("format", "json");
		parameters.put("idClienteEmpresa", config.getIdClienteEmpresa());
		parameters.put("idTransacao", transacao.getIdTransacao());

		byte result[] = this.service.callAsByteArray(config, "api/v1/financeiros/basicos/clientes/transacoes/nfse/", parameters, usuario);

		return result;
	}

	/**
	 * Lists the client company's transactions, filtered by situacao; unlike the other two methods,
	 * no transaction id is sent and no Transacao argument is needed.
	 */
	@Override
	public ArrayList<Transacao> findTransacoesCliente(DirectorConfiguracao config, String situacao, Usuario usuario) throws RemoteException, GenericException {
		
		if(usuario == null || usuario.getIdUsuario() == null) {
			throw new GenericException("Nenhum usuário informado para esta consulta.");
		}
		
		if (config == null || config.getIdClienteEmpresa() == null || Validate.isNullOrEmpty(Application.getInstance().getUrlRestApi())) {
			throw new GenericException("A Configuração de comunicação está incompleta.");
		}

		if (Validate.isNullOrEmpty(config.getTokenRest())) {
			throw new GenericException("Cadastre o TOKEN de configuração para este cliente.");
		}

		Map<String, Object> parameters = new WeakHashMap<String, Object>(0);

		parameters.put("token", config.getTokenRest());
		parameters.put("format", "json");
		parameters.put("idClienteEmpresa", config.getIdClienteEmpresa());
		// situacao is passed through without any check, so a null or empty value reaches the API
		// as given.
		parameters.put("situacao", situacao);

		// The request uses POST and passes Transacao.class so the service can map the response;
		// the unchecked cast relies on the service returning an ArrayList of that type.
		@SuppressWarnings("unchecked")
		ArrayList<Transacao> result = this.service.execute(config, "api/v1/financeiros/basicos/clientes/transacoes/", HttpRestMethod.POST, parameters, null, null, usuario,Transacao.class);

		return result;
	}

}
