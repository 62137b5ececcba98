/*
 * Groups the value components of a Sicredi Pix webhook entry, each in its own holder: original,
 * saque, troco, juros, multa, abatimento and desconto. It has only getters and setters; nothing
 * here sums the parts or checks them against one another.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;

public class ComponentesValorSicrediWebhook implements Serializable {

	/**
	 * Every component starts null and stays null unless its setter is called, so readers must
	 * check for null before reaching its amount.
	 */
	private OriginalSicrediWebhook original;
	private SaqueSicrediWebhook saque;
	private TrocoSicrediWebhook troco;
	private JurosSicrediWebhook juros;
	private MultaSicrediWebhook multa;
	private AbatimentoSicrediWebhook abatimento;
	private DescontoSicrediWebhook desconto;

	public OriginalSicrediWebhook getOriginal() {
		return original;
	}

	public void setOriginal(OriginalSicrediWebhook original) {
		this.original = original;
	}

	public SaqueSicrediWebhook getSaque() {
		return saque;
	}

	public void setSaque(SaqueSicrediWebhook saque) {
		this.saque = saque;
	}

	public TrocoSicrediWebhook getTroco() {
		return troco;
	}

	public void setTroco(TrocoSicrediWebhook troco) {
		this.troco = troco;
	}

	public JurosSicrediWebhook getJuros() {
		return juros;
	}

	public void setJuros(JurosSicrediWebhook juros) {
		this.juros = juros;
	}

	public MultaSicrediWebhook getMulta() {
		return multa;
	}

	public void setMulta(MultaSicrediWebhook multa) {
		this.multa = multa;
	}

	public AbatimentoSicrediWebhook getAbatimento() {
		return abatimento;
	}

	public void setAbatimento(AbatimentoSicrediWebhook abatimento) {
		this.abatimento = abatimento;
	}

	public DescontoSicrediWebhook getDesconto() {
		return desconto;
	}

	public void setDesconto(DescontoSicrediWebhook desconto) {
		this.desconto = desconto;
	}

}
