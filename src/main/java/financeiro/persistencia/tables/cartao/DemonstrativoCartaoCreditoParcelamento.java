/*
 * Holds one installment option for a credit card purchase: the number of installments, the value
 * of each, the total and an interest rate. The class has no table annotations, so it is filled in
 * code, and getLabelCombo turns three of the fields into a display label.
 */
package financeiro.persistencia.tables.cartao;

import java.io.Serializable;
import java.text.ParseException;

public class DemonstrativoCartaoCreditoParcelamento implements Serializable {


    private Integer qtdeParcelas;
    private Double valorParcela;
    private Double valorTotal;
    private Double taxaJuros;

    public Integer getQtdeParcelas() {
        return qtdeParcelas;
    }

    public void setQtdeParcelas(Integer qtdeParcelas) {
        this.qtdeParcelas = qtdeParcelas;
    }

    public Double getValorParcela() {
        return valorParcela;
    }

    public void setValorParcela(Double valorParcela) {
        this.valorParcela = valorParcela;
    }

    public Double getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(Double valorTotal) {
        this.valorTotal = valorTotal;
    }

    public Double getTaxaJuros() {
        return taxaJuros;
    }

    public void setTaxaJuros(Double taxaJuros) {
        this.taxaJuros = taxaJuros;
    }

    /**
     * Concatenates the raw Integer and Double values with no number formatting, so 3 installments
     * of 33.5 totalling 100.5 give "3x de 33.5 = 100.5", a total of 100.0 prints as "100.0", and
     * an unset field shows as "null".
     */
    public String getLabelCombo() throws ParseException {
        return getQtdeParcelas() + "x de " + getValorParcela() +  " = " + getValorTotal();
    }
}
