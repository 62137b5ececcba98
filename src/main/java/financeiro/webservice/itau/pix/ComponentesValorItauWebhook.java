/*
 * Splits a received Pix amount into seven optional parts: original value, withdrawal, change,
 * interest, fine, rebate and discount, each in its own object. Any part not set is null, so
 * readers must check each getter before reaching into it.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;

public class ComponentesValorItauWebhook implements Serializable {
    private OriginalItauWebhook original;
    /**
     * The withdrawal and change parts carry agent-mode and provider text beside their amount,
     * unlike the single-value parts.
     */
    private SaqueItauWebhook saque;
    private TrocoItauWebhook troco;
    private JurosItauWebhook juros;
    private MultaItauWebhook multa;
    private AbatimentoItauWebhook abatimento;
    private DescontoItauWebhook desconto;
    
    public OriginalItauWebhook getOriginal() {
        return original;
    }
    
    public void setOriginal(OriginalItauWebhook original) {
        this.original = original;
    }
    
    public SaqueItauWebhook getSaque() {
        return saque;
    }
    
    public void setSaque(SaqueItauWebhook saque) {
        this.saque = saque;
    }
    
    public TrocoItauWebhook getTroco() {
        return troco;
    }
    
    public void setTroco(TrocoItauWebhook troco) {
        this.troco = troco;
    }
    
    public JurosItauWebhook getJuros() {
        return juros;
    }
    
    public void setJuros(JurosItauWebhook juros) {
        this.juros = juros;
    }
    
    public MultaItauWebhook getMulta() {
        return multa;
    }
    
    public void setMulta(MultaItauWebhook multa) {
        this.multa = multa;
    }

    public AbatimentoItauWebhook getAbatimento() {
        return abatimento;
    }

    public void setAbatimento(AbatimentoItauWebhook abatimento) {
        this.abatimento = abatimento;
    }

    public DescontoItauWebhook getDesconto() {
        return desconto;
    }

    public void setDesconto(DescontoItauWebhook desconto) {
        this.desconto = desconto;
    }
}
