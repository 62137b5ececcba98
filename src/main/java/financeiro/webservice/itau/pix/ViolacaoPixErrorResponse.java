/*
 * Describes one rule a Pix request broke, made of a reason, the property it concerns and an
 * integer value; any of the three may be null.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class ViolacaoPixErrorResponse implements Serializable{

    private String razao;
    private String propriedade;
    /**
     * The value is an Integer, so a non-numeric value cannot be held here.
     */
    private Integer valor;

    public String getRazao() {
        return razao;
    }

    public void setRazao(String razao) {
        this.razao = razao;
    }

    public String getPropriedade() {
        return propriedade;
    }

    public void setPropriedade(String propriedade) {
        this.propriedade = propriedade;
    }

    public Integer getValor() {
        return valor;
    }

    public void setValor(Integer valor) {
        this.valor = valor;
    }

}
