/*
 * Holds the URL path fragments of the NFS-e/NF-e web API: two base paths, the operation names
 * appended to them, and the character encoding name.
 */
package financeiro.nfse.util;

public enum TecnoSpeedNFSEWS {

	/**
	 * Diretorio raiz da API
	 **/
	
	BASE_PATH("ManagerAPIWeb/nfse/"),	
	BASE_PATH_NFE("ManagerAPIWeb/nfe/"),
	
	/**
	 * Webservices
	 **/
	
	NFSE_CONSULTA("consulta"),
	NFSE_ENVIA("envia"),
	NFSE_DESCARTA("descarta"),
	NFSE_CANCELA("cancela"),
	NFSE_RESOLVE("resolve"),
	NFSE_EMAIL("email"),
	NFSE_EXPORTA("exporta"),
	NFSE_IMPRIMEPDF("imprime"), 
	
	
	/**CHARSET**/
	ENCODING("UTF-8");

	private String value;

    private TecnoSpeedNFSEWS(String value) {
        this.value = value;
    }
    
    /**
     * Returns the raw fragment, so putting BASE_PATH and then NFSE_CONSULTA into a string gives
     * "ManagerAPIWeb/nfse/consulta".
     */
    @Override
    public String toString() {
        return value;
    }
    
    
}
