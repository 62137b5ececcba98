package financeiro.webservice.asaas.documentacao;

/**
 * Arquivo enviado para um documento da conta: os mesmos campos (id e status) de um arquivo da
 * listagem de documentos.
 */
public class AsaasAnexoDocumentoResponse extends AsaasDocumentacaoAnexoResponse {
}
