/*
 * Groups a discount type code, a list of individual DescontoItauBoleto entries, a code and message
 * pair, and a list of CamposMainframeItauBoleto, all with plain accessors.
 */
package financeiro.webservice.itau.boleto.transientsv2;

import java.util.ArrayList;

public class DescontosItauBoleto {
    private String codigo_tipo_desconto;
    /**
     * codigo and mensagem are free strings beside codigo_tipo_desconto, and no method here reads
     * or combines them.
     */
    private String codigo;
    private String mensagem;
    /**
     * Both lists are stored and returned by reference, not copied, and either may be null when
     * unset.
     */
    private ArrayList<DescontoItauBoleto> descontos;
    private ArrayList<CamposMainframeItauBoleto> campos;

    public String getCodigo_tipo_desconto() {
        return codigo_tipo_desconto;
    }

    public void setCodigo_tipo_desconto(String codigo_tipo_desconto) {
        this.codigo_tipo_desconto = codigo_tipo_desconto;
    }

    public ArrayList<DescontoItauBoleto> getDescontos() {
        return descontos;
    }

    public void setDescontos(ArrayList<DescontoItauBoleto> descontos) {
        this.descontos = descontos;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public ArrayList<CamposMainframeItauBoleto> getCampos() {
        return campos;
    }

    public void setCampos(ArrayList<CamposMainframeItauBoleto> campos) {
        this.campos = campos;
    }
}
