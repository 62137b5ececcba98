/*
 * Describes the withdrawal part of a Pix payment: the amount, the agent mode and the withdrawal
 * provider, all held as text.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class SaqueItauWebhook implements Serializable {
    /**
     * The amount is kept as text and is not parsed or range-checked here.
     */
    private String valor;
    private String modalidadAgente;
    private String prestadorDeServicoDeSaque;
    
    public String getValor() {
        return valor;
    }
    
    public void setValor(String valor) {
        this.valor = valor;
    }
    
    public String getModalidadAgente() {
        return modalidadAgente;
    }
    
    public void setModalidadAgente(String modalidadAgente) {
        this.modalidadAgente = modalidadAgente;
    }
    
    public String getPrestadorDeServicoDeSaque() {
        return prestadorDeServicoDeSaque;
    }
    
    public void setPrestadorDeServicoDeSaque(String prestadorDeServicoDeSaque) {
        this.prestadorDeServicoDeSaque = prestadorDeServicoDeSaque;
    }
}
