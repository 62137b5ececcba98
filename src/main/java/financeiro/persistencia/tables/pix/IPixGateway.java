/*
 * Declares shared string codes for payment gateways, environments, Pix key types, BB API versions
 * and fee types. It also declares the accessors that a gateway configuration must expose: account,
 * receipt type, flags, fee limits and Pix key.
 */
package financeiro.persistencia.tables.pix;

public interface IPixGateway {
      
   public static final String SHIPAY = "SHIPAY";
   public static final String BANCO_BRASIL = "BANCO_BRASIL";
   public static final String ASAAS = "ASAAS";

   public static final String BOLETO_ITAU = "BOLETO_ITAU";
   public static final String PJBANK = "PJBANK";
   public static final String SICREDI = "SICREDI";
   
   /**
    * Lists five of the six gateway codes declared above; SICREDI is not in it.
    */
   public static final String[] GATEWAYS = new String[] {SHIPAY, BANCO_BRASIL, ASAAS, PJBANK, BOLETO_ITAU};
         
   public static final String PRODUCAO = "PRODUCAO";
   public static final String HOMOLOGACAO = "HOMOLOGACAO";
   public static final String SANDBOX = "SANDBOX";
   
   public static final String[] AMBIENTES = new String[] {HOMOLOGACAO, PRODUCAO, SANDBOX};
   
   /**
    * Pix key kinds, compared as plain strings.
    */
   public static final String CPF = "CPF";
   public static final String CNPJ = "CNPJ";
   public static final String CELULAR = "CELULAR";
   public static final String EMAIL = "EMAIL";
   public static final String ALEATORIA = "ALEATORIA";
   
   public static final String BB_V1 = "BB_V1";
   public static final String BB_V2 = "BB_V2";
   
   /**
    * Values tipoTarifa() is compared against: a percentage fee or a fixed amount.
    */
   public static final String TARIFA_PERCENTUAL = "PERCENTUAL";
   public static final String TARIFA_VALOR_FIXO = "VALOR_FIXO";
   
   Integer getIdPixGateway();
   String descricao();
   String gateway();
   String ambiente();
   Integer getIdAgenciaConta();
   Integer getIdTipoRecebimento();
   /**
    * Integer-valued flags rather than booleans.
    */
   Integer padrao();
   Integer desabilitarValidacaoSSL();
   Double valorTarifa();
   Double valorTarifaMaxima();
   Double valorTransacaoMinimo();
   String tipoTarifa();
   String chavePix();
}
