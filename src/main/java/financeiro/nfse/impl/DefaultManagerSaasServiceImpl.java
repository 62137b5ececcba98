/*
 * Queries and sends service invoices through an HTTP gateway, using credentials and group from a
 * NotaFiscalServicoGateway. Each of the three methods loads the issuing company by the note's
 * company id through an ObjectManager. It then builds group, company CNPJ and upper-cased city
 * parameters and creates a fresh Jersey client with digest credentials. Finally it calls the
 * consulta endpoint with a GET or the envia endpoint with a form POST. The two query methods map
 * the CSV reply onto NFSeConsulta, while sending returns the raw reply text. Every failure reaches
 * callers as GenericException.
 */
package financeiro.nfse.impl;

import base.server.Application;
import base.util.StringUtil;
import base.util.validate.Validate;
import base.web.FacadeFactoryPortal;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPDigestAuthFilter;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.json.impl.provider.entity.JSONArrayProvider;

import financeiro.manager.nfse.NotaFiscalManager;
import financeiro.nfse.saas.beans.NFSeConsulta;
import financeiro.persistencia.tables.nsfe.NotaFiscal;
import financeiro.persistencia.tables.nsfe.NotaFiscalEmpresa;
import financeiro.persistencia.tables.nsfe.NotaFiscalServicoGateway;

import java.util.Base64;

import javax.ws.rs.core.MediaType;

import swa.persistency.exceptions.GenericException;
import swa.persistency.manager.ObjectManager;

public class DefaultManagerSaasServiceImpl implements ManagerSaas {

    /**
     * Created on demand by getInstance and shared by callers; the class keeps no per-call state in
     * fields, so one object serves every gateway configuration passed in.
     */
    private static ManagerSaas instance;

    /**
     * Read once at class load from the "managersaas.url" setting, falling back to the built-in
     * default; endpoint names are appended with no separator, so a configured value needs the
     * trailing slash the default has.
     */
    private static final String URI = Application.getInstance().url("managersaas.url", "https://managersaas.tecnospeed.com.br:8081/ManagerAPIWeb/nfse/");

    /**
     * Private so that instances come only from getInstance.
     */
    private DefaultManagerSaasServiceImpl() {
    }

    /**
     * Creates the instance when none is stored yet, otherwise returns the stored one.
     */
    public static ManagerSaas getInstance() {
        if (instance == null) {
            instance = new DefaultManagerSaasServiceImpl();
        }
        return instance;
    }

    /**
     * Looks the note up by its own id used as integration id, under the provider's CNPJ. Unlike
     * consultar, it also sends Campos with the standard return fields and Ordem newest-first by
     * Handle, plus an explicit Basic Authorization header besides the digest filter.
     */
    @Override
    public NFSeConsulta findByIdIntegracao(
            NotaFiscalServicoGateway config, NotaFiscal nota)
            throws GenericException {

        MultivaluedMapImpl params = new MultivaluedMapImpl();

        try {

            ObjectManager manager = FacadeFactoryPortal.newInstance(ObjectManager.class);

            NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
            empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
            // Supplies CNPJ and city; if the lookup returns null, the getCnpj call below throws
            // NullPointerException, which the catch wraps like any other error.
            empresa = manager.findByPrimaryKey(empresa, null);

            params.add("Grupo", config.getSaasGrupo()); // String  O nome do grupo no qual o CNPJ está cadastrado no ManagerSaaS.
            params.add("CNPJ", StringUtil.retiraFormatacao(empresa.getCnpj())); // String  O CNPJ para o qual será feita a requisição.
            // A non-null, non-empty alternative city description wins over get_cidade, and either
            // is upper-cased, e.g. an empty alternative and city "Curitiba" send "CURITIBA".
            params.add("NomeCidade", (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase() : empresa.get_cidade().toUpperCase())); // String  O nome da cidade do CNPJ (usa a descrição alternativa, se existir).
            params.add("Visao", "TspdNFSe");        // String  Visão usada como base para os dados e o cabeçalho do CSV.
            params.add("Campos", NotaFiscalManager.NOTA_FISCAL_RETORNO_CONSULTA_PADRAO); // String  Campos retornados no cabeçalho do CSV, separados por vírgula.
            params.add("Ordem", "Handle desc");     // String  Ordenação da consulta.
            // For note id 42 this yields " cnpj=<prestador CNPJ>  AND idintegracao=42 ", so the
            // query matches the provider CNPJ, not the company CNPJ sent above.
            String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + "  AND idintegracao=" + nota.getIdNotaFiscal() + " ";
            params.add("Filtro", filtro); // String  O filtro de pesquisa de notas.

            Client client = getDefaultClient(config);

            WebResource service = client.resource(URI + "consulta");
            // User and password joined by a colon, Base64-encoded from their default-charset
            // bytes.
            String basic = Base64.getEncoder().encodeToString((config.getSaasUsuario() + ":" + config.getSaasSenha()).getBytes());
            ClientResponse response = service
                    .queryParams(params)
                    .header("Authorization", "Basic " + basic)
                    .type(MediaType.APPLICATION_FORM_URLENCODED)
                    .get(ClientResponse.class);

            System.out.println("PARAMS: " + params);
            System.out.println("\n");
            System.out.println("RESPONSE: " + response);

            // Buffering holds the body in memory so getEntity can read it as text and the stream
            // can then be rewound for any later reader.
            response.bufferEntity();
            String responseEntity = response.getEntity(String.class);
            response.getEntityInputStream().reset();
            System.out.println("CONTENT: " + responseEntity);

            // The body goes to csvToObject with a comma separator and a fixed list of 15 column
            // names, and the result is cast to NFSeConsulta; a result of another type raises
            // ClassCastException, which the catch also wraps.
            return (NFSeConsulta) StringUtil.csvToObject(responseEntity, ",",
                    "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao," +
                            "dtcancelamento,motivo,nnota", NFSeConsulta.class);
        } catch (Exception e) {

            // Lookup, HTTP and parsing errors alike are printed and rethrown as GenericException
            // with the original cause.
            e.printStackTrace();

            throw new GenericException(e);
        }
    }

    /**
     * GET /consulta?Grupo={grupo}&CNPJ={cnpj}&NomeCidade={nomeDaCidade}&Visao={visao}&Filtro={filtro}
     * Consulta a nota pelo idintegracao do prestador.
     */
    @Override
    public NFSeConsulta consultar(NotaFiscalServicoGateway config,
                                  NotaFiscal nota) throws GenericException {

        MultivaluedMapImpl params = new MultivaluedMapImpl();

        try {

            ObjectManager manager = FacadeFactoryPortal.newInstance(ObjectManager.class);

            NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
            empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
            empresa = manager.findByPrimaryKey(empresa, null);

            params.add("Grupo", config.getSaasGrupo()); // String O nome do grupo no qual o CNPJ está cadastrado no
            // ManagerSaaS.
            params.add("CNPJ", StringUtil.retiraFormatacao(empresa.getCnpj())); // String O CNPJ para o qual será feita a
            // requisição.
            params.add("NomeCidade", (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase()
                    : empresa.get_cidade().toUpperCase())); // String O nome da cidade do CNPJ
            // (usa a descrição alternativa, se existir).
            params.add("Visao", "TspdNFSe"); // String Visão usada como base para os dados
            // e o cabeçalho do CSV.

            String filtro = " cnpj=" + StringUtil.retiraFormatacao(nota.get_cnpjPrestador()) + " ";
            // Built in two steps, but the text equals the filter in findByIdIntegracao: "
            // cnpj=<prestador CNPJ>  AND idintegracao=<id> ".
            filtro += " AND idintegracao=" + nota.getIdNotaFiscal() + " ";

            params.add("Filtro", filtro); // String O filtro de pesquisa de notas.

            Client client = getDefaultClient(config);

            WebResource webResource = client.resource(URI + "consulta");

            webResource.queryParams(params);
            // Authentication relies only on the digest filter from getDefaultClient; no Basic
            // header, Campos or Ordem is sent here.
            ClientResponse response = webResource.queryParams(params).type(MediaType.APPLICATION_FORM_URLENCODED)
                    .get(ClientResponse.class);

            System.out.println("PARAMS: " + params);
            System.out.println("\n");
            System.out.println("RESPONSE: " + response);

            response.bufferEntity();
            String responseEntity = response.getEntity(String.class);
            response.getEntityInputStream().reset();
            System.out.println("CONTENT: " + responseEntity);

            // Same 15-column mapping as findByIdIntegracao, so both query methods build
            // NFSeConsulta the same way.
            return (NFSeConsulta) StringUtil.csvToObject(responseEntity, ",", "idintegracao,handle,situacao,nrps,nlote,nprotocolo,email,serie,tipo,serieprestacao,dtemissao,dtautorizacao," +
                    "dtcancelamento,motivo,nnota",
                    NFSeConsulta.class);
        } catch (Exception e) {

            e.printStackTrace();

            throw new GenericException(e);
        }
    }

    /**
     * Sends the caller's file text for the note to the envia endpoint and returns the reply body
     * as text, without checking the HTTP status.
     */
    @Override
    public String transmitir(NotaFiscalServicoGateway config,
                             NotaFiscal nota, String arquivo) throws GenericException {

        MultivaluedMapImpl params = new MultivaluedMapImpl();

        try {

            ObjectManager manager = FacadeFactoryPortal.newInstance(ObjectManager.class);

            NotaFiscalEmpresa empresa = new NotaFiscalEmpresa();
            empresa.setIdNotaFiscalEmpresa(nota.getIdNotaFiscalEmpresa());
            empresa = manager.findByPrimaryKey(empresa, null);

            params.add("Grupo", config.getSaasGrupo());
            params.add("CNPJ", StringUtil.retiraFormatacao(empresa.getCnpj()));
            params.add("NomeCidade", (!Validate.isNullOrEmpty(empresa.getDescricaoCidadeAlternativa()) ? empresa.getDescricaoCidadeAlternativa().toUpperCase()
                    : empresa.get_cidade().toUpperCase()));
            // The file text is sent unchanged as one form field, encoded along with the other
            // parameters.
            params.add("Arquivo", arquivo);

            Client client = getDefaultClient(config);

            WebResource webResource = client.resource(URI + "envia");

            // Unlike the two queries, the parameters travel as the form-encoded POST body rather
            // than in the query string.
            ClientResponse response = webResource.type(
                            MediaType.APPLICATION_FORM_URLENCODED)
                    .post(ClientResponse.class, params);

            System.out.println("PARAMS: " + params);
            System.out.println("\n");
            System.out.println("RESPONSE: " + response);

            response.bufferEntity();
            String responseEntity = response.getEntity(String.class);
            response.getEntityInputStream().reset();
            System.out.println("CONTENT: " + responseEntity);

            return responseEntity;

        } catch (Exception e) {
            e.printStackTrace();
            throw new GenericException(e);
        }
    }

    /**
     * A new client is built on every call. The digest filter answers authentication challenges
     * with the gateway user and password.
     */
    private Client getDefaultClient(NotaFiscalServicoGateway config) {
        ClientConfig cc = new DefaultClientConfig();
        // Enables POJO JSON mapping and registers the JSON array provider on each new client; the
        // methods here read replies only as String.
        cc.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);
        cc.getClasses().add(JSONArrayProvider.App.class);
        Client client = Client.create(cc);
        client.addFilter(new HTTPDigestAuthFilter(config.getSaasUsuario(), config.getSaasSenha()));
        return client;
    }

}
