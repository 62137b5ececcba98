/*
 * Groups transactions under a key of a date string and a payer id, with an optional principal
 * payer id that narrows matching in equals.
 */
package financeiro.gui.cadastros;

import financeiro.persistencia.tables.Transacao;

import java.util.ArrayList;

public class AuxBoleto {
    private String data;

    private Integer idPagador;

    private Integer idPagadorPrincipal;

    /**
     * Starts empty, and the getter returns this same list, so callers add transactions to it
     * directly.
     */
    private ArrayList<Transacao> transacoes = new ArrayList<Transacao>(0);

    public AuxBoleto(String data, Integer idPagador){
        this.data = data;
        this.idPagador = idPagador;
    }

    public boolean equals(Object obj){
        if(obj != null && obj instanceof AuxBoleto){
            AuxBoleto aux = (AuxBoleto)obj;

            if(aux.getData().equals(this.data) &&
                aux.getIdPagador().equals(this.idPagador)){

                // A null principal on this object accepts any principal on the other: this (date,
                // 5, null) equals other (date, 5, 9), but this (date, 5, 3) does not.
                if(this.idPagadorPrincipal == null
                    || this.idPagadorPrincipal.equals(aux.getIdPagadorPrincipal())){
                    return true;
                }
            }
        }
        return false;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Integer getIdPagador() {
        return idPagador;
    }

    public void setIdPagador(Integer idPagador) {
        this.idPagador = idPagador;
    }

    public ArrayList<Transacao> getTransacoes() {
        return transacoes;
    }

    public void setTransacoes(ArrayList<Transacao> transacoes) {
        this.transacoes = transacoes;
    }

    public Integer getIdPagadorPrincipal() {
        return idPagadorPrincipal;
    }

    public void setIdPagadorPrincipal(Integer idPagadorPrincipal) {
        this.idPagadorPrincipal = idPagadorPrincipal;
    }
}
