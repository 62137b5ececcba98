/*
 * Describes an immediate Pix charge as nested objects: the calendar, the payer, the amount, the
 * key, the copy-and-paste code and the list of Pix payments received. Only toString has logic, and
 * it prints just txid, status and location, so the payer and the amounts stay out of that text.
 */
package financeiro.webservice.itau.pix;

import java.io.Serializable;
import java.util.List;

/**
 * Cobrança imediata (cob) do Pix Itaú, como devolvida na criação, na consulta e no cancelamento.
 */
public class ItauPixResponse implements Serializable {

	private CalendarioPixResponse calendario;
	private String txid;
	/**
	 * Integer, so a missing revision stays null.
	 */
	private Integer revisao;
	private String location;
	private String status;
	/**
	 * The payer and the amount reuse the request classes DevedorPixRequest and ValorPixRequest, so
	 * a change to either class also changes what this answer can hold.
	 */
	private DevedorPixRequest devedor;
	private ValorPixRequest valor;
	private String chave;
	private String solicitacaoPagador;
	private String pixCopiaECola;
	/**
	 * Holds the received payments, each a PixItauWebhook, and stays null rather than empty until
	 * set.
	 */
	private List<PixItauWebhook> pix;

	@Override
	public String toString() {
		return "ItauPixResponse [txid=" + txid + ", status=" + status + ", location=" + location + "]";
	}

	public CalendarioPixResponse getCalendario() {
		return calendario;
	}

	public void setCalendario(CalendarioPixResponse calendario) {
		this.calendario = calendario;
	}

	public String getTxid() {
		return txid;
	}

	public void setTxid(String txid) {
		this.txid = txid;
	}

	public Integer getRevisao() {
		return revisao;
	}

	public void setRevisao(Integer revisao) {
		this.revisao = revisao;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public DevedorPixRequest getDevedor() {
		return devedor;
	}

	public void setDevedor(DevedorPixRequest devedor) {
		this.devedor = devedor;
	}

	public ValorPixRequest getValor() {
		return valor;
	}

	public void setValor(ValorPixRequest valor) {
		this.valor = valor;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getSolicitacaoPagador() {
		return solicitacaoPagador;
	}

	public void setSolicitacaoPagador(String solicitacaoPagador) {
		this.solicitacaoPagador = solicitacaoPagador;
	}

	public String getPixCopiaECola() {
		return pixCopiaECola;
	}

	public void setPixCopiaECola(String pixCopiaECola) {
		this.pixCopiaECola = pixCopiaECola;
	}

	public List<PixItauWebhook> getPix() {
		return pix;
	}

	public void setPix(List<PixItauWebhook> pix) {
		this.pix = pix;
	}
}
