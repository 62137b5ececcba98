/*
 * Mirrors a Pix charge as returned by the service. It reuses SicrediPixCalendarioRequest,
 * SicrediPixDevedorRequest and SicrediPixValorRequest for the nested calendario, devedor and
 * valor. Its txid links it to each PixSicrediPixResponse in pix, and setPix stores the given list,
 * not a copy.
 */
package financeiro.webservice.sicredi.pix;

import java.io.Serializable;
import java.util.List;

/**
 * Cobrança imediata (cob) do Pix Sicredi, como devolvida na criação, na consulta e no cancelamento.
 */
public class SicrediPixResponse implements Serializable {

	private SicrediPixCalendarioRequest calendario;
	private String txid;
	/**
	 * Integer, so an absent revision stays null rather than becoming 0. It counts the changes made
	 * to the charge.
	 */
	private Integer revisao;
	private String location;
	private String status;
	private SicrediPixDevedorRequest devedor;
	/**
	 * The amount as SicrediPixValorRequest, whose original is text with a decimal point.
	 */
	private SicrediPixValorRequest valor;
	private String chave;
	private String solicitacaoPagador;
	/**
	 * The copy-and-paste payload a payer enters into a banking app. It is stored and returned
	 * unchanged.
	 */
	private String pixCopiaECola;
	/**
	 * One entry per Pix received for this charge. Each entry's txid matches this charge's txid.
	 */
	private List<PixSicrediPixResponse> pix;

	public SicrediPixCalendarioRequest getCalendario() {
		return calendario;
	}

	public void setCalendario(SicrediPixCalendarioRequest calendario) {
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

	public SicrediPixDevedorRequest getDevedor() {
		return devedor;
	}

	public void setDevedor(SicrediPixDevedorRequest devedor) {
		this.devedor = devedor;
	}

	public SicrediPixValorRequest getValor() {
		return valor;
	}

	public void setValor(SicrediPixValorRequest valor) {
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

	public List<PixSicrediPixResponse> getPix() {
		return pix;
	}

	public void setPix(List<PixSicrediPixResponse> pix) {
		this.pix = pix;
	}
}
