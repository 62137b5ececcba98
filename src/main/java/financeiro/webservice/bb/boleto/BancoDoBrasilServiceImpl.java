/*
 * Talks to the Banco do Brasil cobrança REST API over Unirest to register, look up, list paid and
 * cancel boletos, turning local BoletoRegistro and BoletoGateway records into request payloads and
 * query strings. Each public call spawns its own UnirestInstance, builds the URL through getUrl
 * from the environment and API version, sends the token as an Authorization header plus an app key
 * query parameter, and shuts the instance down in a finally block. Failed responses are turned
 * into GenericException messages built from parsing errors, error fields in the body, or the HTTP
 * status, in that order. getBancoDoBrasilBoleto is the only payload builder and is used by
 * registration alone.
 */
package financeiro.webservice.bb.boleto;

import base.beansutils.FinanceiroUtil;
import base.util.StringUtil;
import base.util.validate.Validate;

import com.google.gson.Gson;

import financeiro.persistencia.tables.boleto.BoletoGateway;
import financeiro.persistencia.tables.boleto.BoletoRegistro;
import financeiro.persistencia.tables.swa.pay.SwaPayOAuthToken;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoleto;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoCancelamento;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoCancelamentoResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoDesconto;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoDetalhamentoResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoErro;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoJuros;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoMulta;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoPagador;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilBoletoRegistroResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilDetalheBoletoErro;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilDetalheBoletoErroResponse;
import financeiro.webservice.bb.boleto.transients.BancoDoBrasilListagemBoletoResponse;

import java.sql.Date;

import jdaap.gui.components.data.DateUtil;

import kong.unirest.GetRequest;
import kong.unirest.HttpRequestWithBody;
import kong.unirest.HttpResponse;
import kong.unirest.Unirest;
import kong.unirest.UnirestInstance;
import kong.unirest.UnirestParsingException;

import swa.persistency.exceptions.GenericException;

/**
 * Single shared instance reached through getInstance, since the constructor is private; it holds
 * no per-request state, so callers share it freely.
 */
public class BancoDoBrasilServiceImpl implements BancoDoBrasilService {
    /**
     * Set once by getInstance together with gsonInstance, so both are non-null after the first
     * call.
     */
    private static BancoDoBrasilService instance;
    /**
     * Used only to serialize payloads and responses into the audit strings stored on the boleto;
     * Unirest does its own body mapping.
     */
    private static Gson gsonInstance;

    /**
     * Base URLs are picked by environment (HOMOLOGACAO or anything else) and by API version (v1 or
     * v2) inside getUrl.
     */
    private static final String URL_PRODUCAO = "https://api.bb.com.br/cobrancas/v1";
    private static final String URL_HOMOLOGACAO = "https://api.hm.bb.com.br/cobrancas/v1";

    private static final String URL_PRODUCAO_V2 = "https://api.bb.com.br/cobrancas/v2";
    private static final String URL_HOMOLOGACAO_V2 = "https://api.hm.bb.com.br/cobrancas/v2";

    /**
     * Private so that instances come only from getInstance.
     */
    private BancoDoBrasilServiceImpl() {

    }

    /**
     * Synchronized lazy creation: the first caller builds the Gson and the instance, and later
     * callers get the same object back.
     */
    public static synchronized BancoDoBrasilService getInstance() {
        if (instance == null) {
            gsonInstance = new Gson();
            instance = new BancoDoBrasilServiceImpl();
        }
        return instance;
    }

    /**
     * Any version that Validate.eq does not match to BoletoGateway.BB_V1 falls through to the v2
     * URLs. Any environment string other than "HOMOLOGACAO" selects production. The chosen
     * constant is passed to Application.url together with the key "bb.url".
     */
    private String getUrl(String ambiente, String version) {
        if (Validate.eq(version, BoletoGateway.BB_V1)) {
            return base.server.Application.getInstance().url("bb.url", "HOMOLOGACAO".equals(ambiente) ? URL_HOMOLOGACAO : URL_PRODUCAO);
        }
        return base.server.Application.getInstance().url("bb.url", "HOMOLOGACAO".equals(ambiente) ? URL_HOMOLOGACAO_V2 : URL_PRODUCAO_V2);
    }

    /**
     * Registers a new boleto: builds the payload, records it on the boleto, POSTs it to /boletos
     * and, on success, records the serialized response too. Any failure, including the
     * GenericExceptions raised inside, leaves through the catch block as a new GenericException
     * carrying only the message.
     */
    @Override
    public BancoDoBrasilBoletoRegistroResponse registrarBoleto(BoletoRegistro boleto, SwaPayOAuthToken token)
            throws GenericException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            // Payer documents and the CEP are parsed here, so malformed input fails before any
            // request is sent and surfaces as a GenericException from the catch block.
            BancoDoBrasilBoleto toRegistro = getBancoDoBrasilBoleto(boleto);
            String gson = gsonInstance.toJson(toRegistro);
            // Stored before the request goes out, so the sent JSON stays on the boleto even when
            // registration fails.
            boleto.setDadosEnviados(gson);
            HttpResponse<BancoDoBrasilBoletoRegistroResponse> resposta = unirest
                    .post(getUrl(boleto.get_ambiente(), boleto.get_bolBBVersion()) + "/boletos")
                    .header("Content-Type", "application/json")
                    .header("Authorization", token.getToken_type() + " " + token.getAccess_token())
                    .queryString(BoletoGateway.HOMOLOGACAO.equals(boleto.get_ambiente()) ? "gw-app-key" : "gw-dev-app-key",
                            boleto.get_bolBBGwDevAppKey())
                    .body(toRegistro)
                    .asObject(BancoDoBrasilBoletoRegistroResponse.class);
            if (!resposta.isSuccess()) {
                // A body that could not be mapped is reported first, with the raw body, because
                // getBody would then carry nothing useful.
                if (resposta.getParsingError().isPresent()) {
                    UnirestParsingException ex = resposta.getParsingError().get();
                    throw new GenericException(
                            "Erro ao Realizar registro.\nException: " + ex.getMessage()
                                    + "\nBody: " + ex.getOriginalBody());
                }
                BancoDoBrasilBoletoRegistroResponse body = resposta.getBody();

                String msg = "";
                if (body != null && !Validate.isNullOrEmpty(body.getError())) {
                    msg += body.getError();
                }
                // Each error contributes code and message from both English and Portuguese field
                // pairs, with no separator between entries. For example, code "E1" with message
                // "a" followed by codigo "C2" with mensagem "b" gives "E1-aC2-b".
                if (body != null && Validate.isNotEmpty(body.getErros())) {
                    for (BancoDoBrasilBoletoErro erro : body.getErros()) {
                        if (erro.getCode() != null && !erro.getCode().isEmpty()) {
                            msg += erro.getCode() + "-" + erro.getMessage();
                        }
                        if (erro.getCodigo() != null && !erro.getCodigo().isEmpty()) {
                            msg += erro.getCodigo() + "-" + erro.getMensagem();
                        }
                    }
                }

                if (!Validate.isNullOrEmpty(msg)) {
                    throw new GenericException("Erro ao Realizar registro: " + msg);
                }
                // Reached when the body carried no error text, so only the HTTP status is left to
                // report.
                throw new GenericException("Erro ao Realizar registro: " + resposta.getStatus());
            }
            // Success path only: the response is serialized back to JSON so the boleto keeps what
            // the bank returned.
            String gsonResponse = gsonInstance.toJson(resposta.getBody());
            boleto.setDadosRetornados(gsonResponse);
            return resposta.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new GenericException(e.getMessage());
        } finally {
            // Runs on every path, so each spawned client is released even when an exception
            // escapes.
            unirest.shutDown();
        }
    }

    /**
     * Fetches one boleto by its bank number, with the agreement number as a query parameter.
     * Nothing is written back to the boleto.
     */
    @Override
    public BancoDoBrasilBoletoDetalhamentoResponse detalharBoleto(BoletoRegistro boleto, SwaPayOAuthToken token)
            throws GenericException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            HttpResponse<BancoDoBrasilBoletoDetalhamentoResponse> resposta = unirest
                    .get(getUrl(boleto.get_ambiente(), boleto.get_bolBBVersion()) + "/boletos/" + boleto.getBolBBNumero())
                    .header("Content-Type", "application/json")
                    .header("Authorization", token.getToken_type() + " " + token.getAccess_token())
                    .queryString(BoletoGateway.HOMOLOGACAO.equals(boleto.get_ambiente()) ? "gw-app-key" : "gw-dev-app-key",
                            boleto.get_bolBBGwDevAppKey())
                    .queryString("numeroConvenio", boleto.get_bolBBNumeroConvenio())
                    .asObject(BancoDoBrasilBoletoDetalhamentoResponse.class);
            if (!resposta.isSuccess()) {
                // The error body is first remapped to the detail-specific error type. When it has
                // entries, they are joined as code-message pairs, skipping those without a code,
                // and thrown without a prefix; if every code is empty, the exception message is an
                // empty string.
                BancoDoBrasilDetalheBoletoErroResponse mapError = resposta
                        .mapError(BancoDoBrasilDetalheBoletoErroResponse.class);
                if (mapError != null && !Validate.isEmpty(mapError.getErrors())) {
                    String msg = "";
                    for (BancoDoBrasilDetalheBoletoErro erro : mapError.getErrors()) {
                        if (erro.getCode() != null && !erro.getCode().isEmpty()) {
                            msg += erro.getCode() + "-" + erro.getMessage();
                        }
                    }
                    throw new GenericException(msg);
                }
                // Reached only when the detail error mapping gave no entries; from here the same
                // fallback order as registration applies.
                if (resposta.getParsingError().isPresent()) {
                    UnirestParsingException ex = resposta.getParsingError().get();
                    throw new GenericException(
                            "Erro ao Realizar Consulta de Detalhamento.\nException: " + ex.getMessage()
                                    + "\nBody: " + ex.getOriginalBody());
                }
                BancoDoBrasilBoletoDetalhamentoResponse body = resposta.getBody();

                String msg = "";
                if (body != null && !Validate.isNullOrEmpty(body.getError())) {
                    msg += body.getError();
                }
                if (body != null && Validate.isNotEmpty(body.getErros())) {
                    for (BancoDoBrasilBoletoErro erro : body.getErros()) {
                        if (erro.getCode() != null && !erro.getCode().isEmpty()) {
                            msg += erro.getCode() + "-" + erro.getMessage();
                        }
                        if (erro.getCodigo() != null && !erro.getCodigo().isEmpty()) {
                            msg += erro.getCodigo() + "-" + erro.getMensagem();
                        }
                    }
                }

                if (!Validate.isNullOrEmpty(msg)) {
                    throw new GenericException("Erro ao Realizar Consulta de Detalhamento: " + msg);
                }
                throw new GenericException("Erro ao Realizar Consulta de Detalhamento: " + resposta.getStatus());
            }
            return resposta.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            throw new GenericException(e.getMessage());
        } finally {
            unirest.shutDown();
        }

    }

    /**
     * Lists boletos for a gateway over a movement date range, one page per call, selected by the
     * page index. A 404 returns null instead of throwing, so callers must treat null as an empty
     * result.
     */
    @Override
    public BancoDoBrasilListagemBoletoResponse listaBoletoPagos(BoletoGateway gateway, Date inicio, Date fim, int page,
            SwaPayOAuthToken token) throws GenericException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try {

            // In homologation, fixed agency and account values replace the gateway's own;
            // elsewhere the gateway's agency and account numbers are sent.
            String agencia = BoletoGateway.HOMOLOGACAO.equals(gateway.getAmbiente()) ? "452" : gateway.get_agenciaNumero();
            String conta = BoletoGateway.HOMOLOGACAO.equals(gateway.getAmbiente()) ? "123873" : gateway.get_agenciaContaNumero();
            String chave = BoletoGateway.HOMOLOGACAO.equals(gateway.getAmbiente()) ? "gw-app-key" : "gw-dev-app-key";
            // Both dates use DateUtil.ddmmaaaa, the same format the registration payload uses.
            String dtInicio = DateUtil.ddmmaaaa.format(inicio);
            String dtFim = DateUtil.ddmmaaaa.format(fim);

            HttpResponse<BancoDoBrasilListagemBoletoResponse> resposta = unirest
                    .get(getUrl(gateway.getAmbiente(), gateway.getBolBBVersion()) + "/boletos")
                    .header("Content-Type", "application/json")
                    .header("Authorization", token.getToken_type() + " " + token.getAccess_token())
                    .queryString(chave, gateway.getBolBBGwDevAppKey())
                    .queryString("indicadorSituacao", "B")
                    .queryString("agenciaBeneficiario", agencia)
                    .queryString("contaBeneficiario", conta)
                    .queryString("codigoEstadoTituloCobranca", 6)
                    .queryString("dataInicioMovimento", dtInicio)
                    .queryString("dataFimMovimento", dtFim)
                    .queryString("carteiraConvenio", gateway.getBolBBNumeroCarteira())
                    .queryString("variacaoCarteiraConvenio", gateway.getBolBBNumeroVariacaoCarteira())
                    .queryString("indice", page)
                    .asObject(BancoDoBrasilListagemBoletoResponse.class);
            // Checked before isSuccess, so a 404 never reaches the error handling below.
            if (resposta.getStatus() == 404) {
                return null;
            }
            if (!resposta.isSuccess()) {
                if (resposta.getParsingError().isPresent()) {
                    UnirestParsingException ex = resposta.getParsingError().get();
                    throw new GenericException(
                            "Erro ao Realizar Consulta de boletos por datas.\nException: " + ex.getMessage()
                                    + "\nBody: " + ex.getOriginalBody());
                }
                BancoDoBrasilListagemBoletoResponse body = resposta.getBody();

                String msg = "";
                if (body != null && !Validate.isNullOrEmpty(body.getError())) {
                    msg += body.getError();
                }
                if (body != null && Validate.isNotEmpty(body.getErros())) {
                    for (BancoDoBrasilBoletoErro erro : body.getErros()) {
                        if (erro.getCode() != null && !erro.getCode().isEmpty()) {
                            msg += erro.getCode() + "-" + erro.getMessage();
                        }
                        if (erro.getCodigo() != null && !erro.getCodigo().isEmpty()) {
                            msg += erro.getCodigo() + "-" + erro.getMensagem();
                        }
                    }
                }

                if (!Validate.isNullOrEmpty(msg)) {
                    throw new GenericException("Erro ao Realizar Consulta de boletos por datas: " + msg);
                }
                throw new GenericException("Erro ao Realizar Consulta de boletos por datas: " + resposta.getStatus());
            }
            return resposta.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike registration and detail, the exception is wrapped as a cause rather than
            // copied by message, so the stack of the original failure is kept.
            throw new GenericException(e);
        } finally {
            unirest.shutDown();
        }

    }

    /**
     * Cancels a registered boleto by POSTing the agreement number to /boletos/{number}/baixar.
     * Success returns nothing and the response body is ignored.
     */
    @Override
    public void cancelarRegistroBoleto(BoletoRegistro boleto, SwaPayOAuthToken token) throws GenericException {
        UnirestInstance unirest = Unirest.spawnInstance();
        try {
            BancoDoBrasilBoletoCancelamento toCancelar = new BancoDoBrasilBoletoCancelamento();
            toCancelar.setNumeroConvenio(boleto.get_bolBBNumeroConvenio());

            HttpResponse<BancoDoBrasilBoletoCancelamentoResponse> resposta = unirest
                    .post(getUrl(boleto.get_ambiente(), boleto.get_bolBBVersion()) + "/boletos/" + boleto.getBolBBNumero() + "/baixar")
                    .header("Content-Type", "application/json")
                    .header("Authorization", token.getToken_type() + " " + token.getAccess_token())
                    .queryString(BoletoGateway.HOMOLOGACAO.equals(boleto.get_ambiente()) ? "gw-app-key" : "gw-dev-app-key",
                            boleto.get_bolBBGwDevAppKey())
                    .body(toCancelar)
                    .asObject(BancoDoBrasilBoletoCancelamentoResponse.class);
            if (!resposta.isSuccess()) {
                if (resposta.getParsingError().isPresent()) {
                    UnirestParsingException ex = resposta.getParsingError().get();
                    throw new GenericException(
                            "Erro ao realizar cancelamento do boleto.\nException: " + ex.getMessage()
                                    + "\nBody: " + ex.getOriginalBody());
                }
                BancoDoBrasilBoletoCancelamentoResponse body = resposta.getBody();

                String msg = "";
                if (body != null && !Validate.isNullOrEmpty(body.getError())) {
                    msg += body.getError();
                }
                if (body != null && Validate.isNotEmpty(body.getErros())) {
                    for (BancoDoBrasilBoletoErro erro : body.getErros()) {
                        if (erro.getCode() != null && !erro.getCode().isEmpty()) {
                            msg += erro.getCode() + "-" + erro.getMessage();
                        }
                        if (erro.getCodigo() != null && !erro.getCodigo().isEmpty()) {
                            msg += erro.getCodigo() + "-" + erro.getMensagem();
                        }
                    }
                }
                // The cancellation response is read from both the erros and the errors lists, and
                // entries from both are appended to the same message.
                if (body != null && Validate.isNotEmpty(body.getErrors())) {
                    for (BancoDoBrasilBoletoErro erro : body.getErrors()) {
                        if (erro.getCode() != null && !erro.getCode().isEmpty()) {
                            msg += erro.getCode() + "-" + erro.getMessage();
                        }
                        if (erro.getCodigo() != null && !erro.getCodigo().isEmpty()) {
                            msg += erro.getCodigo() + "-" + erro.getMensagem();
                        }
                    }
                }

                if (!Validate.isNullOrEmpty(msg)) {
                    // The combined message is stored on the boleto before throwing, so the caller
                    // can persist the bank's reason for the failed cancellation.
                    boleto.setMensagemRetorno(msg);
                    throw new GenericException("Erro ao realizar cancelamento do boleto: " + msg);
                }
                throw new GenericException("Erro ao realizar cancelamento do boleto: " + resposta.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GenericException(e);
        } finally {
            unirest.shutDown();
        }
    }

    /**
     * Copies the boleto's agreement, dates, value and payer into the bank payload, then adds fine,
     * interest and up to three discounts. getIdBoleto and getNossoNumero must be non-null, because
     * toString and length are called on them directly.
     */
    private BancoDoBrasilBoleto getBancoDoBrasilBoleto(BoletoRegistro boleto) {
        BancoDoBrasilBoleto bb = new BancoDoBrasilBoleto();

        bb.setNumeroConvenio(boleto.get_bolBBNumeroConvenio());
        bb.setNumeroCarteira(boleto.get_bolBBNumeroCarteira());
        bb.setNumeroVariacaoCarteira(boleto.get_bolBBNumeroVariacaoCarteira());
        bb.setCodigoModalidade(boleto.get_bolBBCodigoModalidade());
        // Both dates are formatted with DateUtil.ddmmaaaa; a null date reaches the formatter
        // unchecked.
        bb.setDataEmissao(DateUtil.ddmmaaaa.format(boleto.get_dataEmissao()));
        bb.setDataVencimento(DateUtil.ddmmaaaa.format(boleto.get_dataVencimento()));
        bb.setValorOriginal(boleto.getValor());
        bb.setValorAbatimento(0D);
        bb.setQuantidadeDiasProtesto(boleto.get_diasProtesto());
        // Sent together with a limit of zero days.
        bb.setIndicadorNumeroDiasLimiteRecebimento("S");

        bb.setNumeroDiasLimiteRecebimento(0);
        bb.setCodigoAceite("A");
        // Title type code 4 is used in homologation and 2 in every other environment, while the
        // description text stays the same.
        bb.setCodigoTipoTitulo(BoletoGateway.HOMOLOGACAO.equals(boleto.get_ambiente()) ? 4 : 2);
        bb.setDescricaoTipoTitulo("Duplicata Mercantil");
        bb.setIndicadorPermissaoRecebimentoParcial("N");
        bb.setNumeroTituloBeneficiario(boleto.getIdBoleto().toString());
        // Provisional value, replaced further down by the padded form built from the agreement
        // number.
        bb.setNumeroTituloCliente(boleto.getNossoNumero());
        bb.setCodigoTipoContaCaucao(0);
        bb.setQuantidadeDiasNegativacao(0);

        BancoDoBrasilBoletoPagador pagador = new BancoDoBrasilBoletoPagador();
        bb.setPagador(pagador);

        // The client title number is "000" + convenio + the nosso número's last 10 digits,
        // left-padded. For example, convenio 1234567 and nossoNumero "42" (or the
        // "00012345670000000042" of SwaPayBancoBrasilNossoNumero) give "00012345670000000042".
        String sequencia = boleto.getNossoNumero();
        bb.setNumeroTituloCliente("000" + bb.getNumeroConvenio() + StringUtil.lpad(sequencia.length() > 10 ? sequencia.substring(sequencia.length() - 10) : sequencia, 10, '0'));
        bb.setIndicadorPix("S");

        // JURIDICA payers get type 2 and their CNPJ; any other value, including null, gets type 1
        // and the CPF.
        Integer tipo = "JURIDICA".equals(boleto.get_tipoPessoa()) ? 2 : 1;
        String cpf = "JURIDICA".equals(boleto.get_tipoPessoa()) ? boleto.get_cnpj() : boleto.get_cpf();
        // After punctuation is stripped, Long.parseLong needs only digits to remain; anything
        // else, or an empty string, throws NumberFormatException.
        cpf = StringUtil.removeCaracteresEspeciais(cpf).replaceAll("\\.", "").replaceAll("-", "");

        pagador.setTipoInscricao(tipo);
        // In homologation a fixed payer number is sent instead, so the document is never parsed
        // there and a malformed one fails only in other environments.
        pagador.setNumeroInscricao(BoletoGateway.HOMOLOGACAO.equals(boleto.get_ambiente()) ? 71128590182L : Long.parseLong(cpf));
        pagador.setTipoRegistro(tipo);
        pagador.setNumeroRegistro(BoletoGateway.HOMOLOGACAO.equals(boleto.get_ambiente()) ? 71128590182L : Long.parseLong(cpf));
        pagador.setNome(StringUtil.trocaAcentuacao3(boleto.get_pagador()));
        String endereco = StringUtil
                .trocaAcentuacao3(StringUtil.retiraFormatacao(Validate.isNullOrEmpty(boleto.get_endereco()) ? ""
                        : boleto.get_endereco().trim()));
        // The street number is appended after one space, so "Rua A" with number "10" becomes "Rua
        // A 10"; with no number, the trimmed street alone is used.
        if (!Validate.isNullOrEmpty(boleto.get_numero())) {
            endereco += " " + boleto.get_numero();
        }

        pagador.setEndereco(StringUtil.trocaAcentuacao3(endereco));
        // Parsed to an int, so leading zeros are dropped: "01310100" is sent as 1310100. A null or
        // non-numeric CEP makes the parse throw.
        pagador.setCep(Integer.parseInt(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(boleto.get_cep()))));
        pagador.setCidade(StringUtil.trocaAcentuacao3(StringUtil
                .retiraFormatacao(Validate.isNullOrEmpty(boleto.get_cidade()) ? "" : boleto.get_cidade().trim())));
        pagador.setBairro(StringUtil.trocaAcentuacao3(StringUtil.retiraFormatacao(
                Validate.isNullOrEmpty(boleto.get_bairro()) ? "" : boleto.get_bairro().trim())));
        pagador.setUf(StringUtil.trocaAcentuacao3(
                StringUtil.retiraFormatacao(Validate.isNullOrEmpty(boleto.get_uf()) ? "" : boleto.get_uf().trim())));

        BancoDoBrasilBoletoMulta multa = new BancoDoBrasilBoletoMulta();
        bb.setMulta(multa);
        // Type 0 means no fine. With a positive percentage it becomes type 2, taking effect the
        // day after the due date.
        multa.setTipo(0);
        if (boleto.getMulta() != null && boleto.getMulta() > 0) {
            multa.setTipo(2);
            multa.setPorcentagem(boleto.getMulta());
            multa.setData(DateUtil.ddmmaaaa.format(DateUtil.adicionaDias(boleto.get_dataVencimento(), 1)));
        }

        BancoDoBrasilBoletoJuros juros = new BancoDoBrasilBoletoJuros();
        bb.setJurosMora(juros);
        // Type 3 stays when there is no positive interest rate; otherwise the monthly percentage
        // becomes a daily amount of money.
        juros.setTipo(3);
        if (boleto.getJuros() != null && boleto.getJuros() > 0) {
            juros.setTipo(1);
            // juros mensal convertido em valor diário
            Double valor = boleto.getValor();
            // Daily value = valor × (juros / 30) / 100, rounded to two places. For valor 300.00
            // and juros 2: 2 / 30 ≈ 0.06667, × 300 ≈ 20.00, / 100 ≈ 0.20, so 0.20 per day.
            Double percentual = FinanceiroUtil.divide(boleto.getJuros(), 30.0, 5);
            valor = FinanceiroUtil.multiplica(valor, percentual, 5);
            valor = FinanceiroUtil.divide(valor, 100.0, 5);
            valor = FinanceiroUtil.multiplica(valor, 1.0, 5);
            valor = FinanceiroUtil.arredondar(valor, 2);

            juros.setValor(valor);

            // Small amounts can round to zero, for example valor 10 with juros 0.1 gives about
            // 0.0003. The type is then set to 0 so that no zero-valued interest is sent as type 1.
            if (valor == 0) {
                juros.setTipo(0);
            }

        }

        // The first discount needs only a non-null value and date, so a zero value is still sent.
        // The second and third discounts also require a value above zero.
        if (boleto.getDescontos() != null && boleto.getDatadesconto() != null) {
            BancoDoBrasilBoletoDesconto desconto = new BancoDoBrasilBoletoDesconto();
            desconto.setTipo(1);
            desconto.setValor(boleto.getDescontos());
            desconto.setDataExpiracao(DateUtil.ddmmaaaa.format(boleto.getDatadesconto()));
            bb.setDesconto(desconto);
        }
        // Each discount is type 1, with its value and its own expiry date formatted like the other
        // dates.
        if (boleto.getDescontos2() != null && boleto.getDatadesconto2() != null && boleto.getDescontos2() > 0) {
            BancoDoBrasilBoletoDesconto desconto = new BancoDoBrasilBoletoDesconto();
            desconto.setTipo(1);
            desconto.setValor(boleto.getDescontos2());
            desconto.setDataExpiracao(DateUtil.ddmmaaaa.format(boleto.getDatadesconto2()));
            bb.setSegundoDesconto(desconto);
        }
        if (boleto.getDescontos3() != null && boleto.getDatadesconto3() != null && boleto.getDescontos3() > 0) {
            BancoDoBrasilBoletoDesconto desconto = new BancoDoBrasilBoletoDesconto();
            desconto.setTipo(1);
            desconto.setValor(boleto.getDescontos3());
            desconto.setDataExpiracao(DateUtil.ddmmaaaa.format(boleto.getDatadesconto3()));
            bb.setTerceiroDesconto(desconto);
        }
        return bb;
    }

}
