/*
 * Holds the per-slip data of a boleto: identifiers, due status and return message, the nosso
 * numero with its dac_titulo, due and payment-limit dates, beneficiary-use text, amount, bar code
 * and digitable line. Instances are the elements of DadoBoletoItauBoleto's
 * dados_individuais_boleto list. Every field is a String with a plain getter and setter, so values
 * pass through exactly as set, with no parsing or validation.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class DadosIndividuaisBoletoItauBoleto {
    private String id_boleto_individual;
    private String status_vencimento;
    /**
     * The status and its message are separate strings, and neither is checked against the other.
     */
    private String mensagem_status_retorno;
    private String numero_nosso_numero;
    private String dac_titulo;
    /**
     * Both dates in this class are text. Nothing here checks their format or that
     * data_limite_pagamento falls on or after data_vencimento.
     */
    private String data_vencimento;
    private String texto_uso_beneficiario;
    /**
     * The amount is text, so this class applies no decimal scale or rounding.
     */
    private String valor_titulo;
    private String codigo_barras;
    /**
     * The bar code and the digitable line are stored independently, and nothing here checks that
     * one matches the other.
     */
    private String numero_linha_digitavel;
    private String data_limite_pagamento;

    public String getId_boleto_individual() {
        return id_boleto_individual;
    }

    public void setId_boleto_individual(String id_boleto_individual) {
        this.id_boleto_individual = id_boleto_individual;
    }

    public String getStatus_vencimento() {
        return status_vencimento;
    }

    public void setStatus_vencimento(String status_vencimento) {
        this.status_vencimento = status_vencimento;
    }

    public String getMensagem_status_retorno() {
        return mensagem_status_retorno;
    }

    public void setMensagem_status_retorno(String mensagem_status_retorno) {
        this.mensagem_status_retorno = mensagem_status_retorno;
    }

    public String getNumero_nosso_numero() {
        return numero_nosso_numero;
    }

    public void setNumero_nosso_numero(String numero_nosso_numero) {
        this.numero_nosso_numero = numero_nosso_numero;
    }

    public String getDac_titulo() {
        return dac_titulo;
    }

    public void setDac_titulo(String dac_titulo) {
        this.dac_titulo = dac_titulo;
    }

    public String getData_vencimento() {
        return data_vencimento;
    }

    public void setData_vencimento(String data_vencimento) {
        this.data_vencimento = data_vencimento;
    }

    public String getTexto_uso_beneficiario() {
        return texto_uso_beneficiario;
    }

    public void setTexto_uso_beneficiario(String texto_uso_beneficiario) {
        this.texto_uso_beneficiario = texto_uso_beneficiario;
    }

    public String getValor_titulo() {
        return valor_titulo;
    }

    public void setValor_titulo(String valor_titulo) {
        this.valor_titulo = valor_titulo;
    }

    public String getCodigo_barras() {
        return codigo_barras;
    }

    public void setCodigo_barras(String codigo_barras) {
        this.codigo_barras = codigo_barras;
    }

    public String getNumero_linha_digitavel() {
        return numero_linha_digitavel;
    }

    public void setNumero_linha_digitavel(String numero_linha_digitavel) {
        this.numero_linha_digitavel = numero_linha_digitavel;
    }

    public String getData_limite_pagamento() {
        return data_limite_pagamento;
    }

    public void setData_limite_pagamento(String data_limite_pagamento) {
        this.data_limite_pagamento = data_limite_pagamento;
    }
}
