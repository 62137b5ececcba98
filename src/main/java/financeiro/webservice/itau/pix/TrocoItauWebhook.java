/*
 * Describes the change part of a Pix payment with the same three text fields as the withdrawal
 * part. These are the amount, the agent mode and a provider, whose name also refers to withdrawal.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class TrocoItauWebhook implements Serializable {
    /**
     * No numeric check is made on the amount; it is stored as given.
     */
    private String valor;
    private String modalidadeAgente;
    private String prestadorDeServicoDeSaque;
    
    public String getValor() {
        return valor;
    }
    
    public void setValor(String valor) {
        this.valor = valor;
    }
    
    public String getModalidadeAgente() {
        return modalidadeAgente;
    }
    
    public void setModalidadeAgente(String modalidadeAgente) {
        this.modalidadeAgente = modalidadeAgente;
    }
    
    public String getPrestadorDeServicoDeSaque() {
        return prestadorDeServicoDeSaque;
    }
    
    public void setPrestadorDeServicoDeSaque(String prestadorDeServicoDeSaque) {
        this.prestadorDeServicoDeSaque = prestadorDeServicoDeSaque;
    }
}
