/*
 * Holds the top-level boleto document: four strings for boleto id, channel, operator and process
 * step, plus nested beneficiary, charge data, allowed actions and QR code data. ItauBoletoResponse
 * reuses this class as its data payload, so the same tree serves both the outgoing request and the
 * returned result. The accessors only store and return references, so a nested object that is set
 * here and changed afterwards is changed in this request as well.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class ItauBoletoRequest {
    private String id_boleto;
    private String codigo_canal_operacao;
    private String codigo_operador;
    private String etapa_processo_boleto;
    private BeneficiarioItauBoleto beneficiario;
    /**
     * DadoBoletoItauBoleto carries the payer, amounts, due data and the list of individual slips.
     */
    private DadoBoletoItauBoleto dado_boleto;
    private AcoesPermitidasItauBoleto acoes_permitidas;
    /**
     * Like every nested object here, acoes_permitidas and dados_qrcode stay null until a setter
     * runs.
     */
    private DadosQrcodeItauBoleto dados_qrcode;

    public String getId_boleto() {
        return id_boleto;
    }

    public void setId_boleto(String id_boleto) {
        this.id_boleto = id_boleto;
    }

    public String getCodigo_canal_operacao() {
        return codigo_canal_operacao;
    }

    public void setCodigo_canal_operacao(String codigo_canal_operacao) {
        this.codigo_canal_operacao = codigo_canal_operacao;
    }

    public String getCodigo_operador() {
        return codigo_operador;
    }

    public void setCodigo_operador(String codigo_operador) {
        this.codigo_operador = codigo_operador;
    }

    public String getEtapa_processo_boleto() {
        return etapa_processo_boleto;
    }

    public void setEtapa_processo_boleto(String etapa_processo_boleto) {
        this.etapa_processo_boleto = etapa_processo_boleto;
    }

    public BeneficiarioItauBoleto getBeneficiario() {
        return beneficiario;
    }

    public void setBeneficiario(BeneficiarioItauBoleto beneficiario) {
        this.beneficiario = beneficiario;
    }

    public DadoBoletoItauBoleto getDado_boleto() {
        return dado_boleto;
    }

    public void setDado_boleto(DadoBoletoItauBoleto dado_boleto) {
        this.dado_boleto = dado_boleto;
    }

    public DadosQrcodeItauBoleto getDados_qrcode() {
        return dados_qrcode;
    }

    public void setDados_qrcode(DadosQrcodeItauBoleto dados_qrcode) {
        this.dados_qrcode = dados_qrcode;
    }

    public AcoesPermitidasItauBoleto getAcoes_permitidas() {
        return acoes_permitidas;
    }

    public void setAcoes_permitidas(AcoesPermitidasItauBoleto acoes_permitidas) {
        this.acoes_permitidas = acoes_permitidas;
    }
}
