/*
 * Maps the reply returned by cartaoRegistrarPagamento, ignoring any JSON keys it does not declare.
 * It records the status and message, transaction identifiers, card brand, authorisation, truncated
 * card, tariff and rate, the order number and a list of PJBankRetornoPagamentoCartaoParcela
 * instalment entries. previsao_credito arrives as a String, and getDataPrevisaoCredito turns it
 * into a java.sql.Date on demand using a static MM/dd/yyyy formatter shared by all instances.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jdaap.gui.components.data.DateUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PJBankRetornoPagamentoCartao implements Serializable {

	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

	/**
	 * A String here, unlike the Integer status of PJBankResponseBoletoPagamento.
	 */
	private String status;
	private String token_cartao;

	private String tid;
	private String previsao_credito;
	private String msg;
	private String tid_conciliacao;
	private String bandeira;
	private String autorizacao;
	private String cartao_truncado;
	private Integer statuscartao;
	private Double tarifa;
	private Double taxa;
	/**
	 * An Integer, matching PJBankPagamentoCartao's pedido_numero but not the String field of the
	 * boleto response.
	 */
	private Integer pedido_numero;
	private Integer columnidname;
	private Integer pago_anteriormente;

	/**
	 * Jackson fills this list using the setter's generic element type; when the key is absent, the
	 * list stays null rather than empty.
	 */
	private ArrayList<PJBankRetornoPagamentoCartaoParcela> dados_parcela;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getToken_cartao() {
		return token_cartao;
	}

	public void setToken_cartao(String token_cartao) {
		this.token_cartao = token_cartao;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPrevisao_credito() {
		return previsao_credito;
	}

	public void setPrevisao_credito(String previsao_credito) {
		this.previsao_credito = previsao_credito;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTid_conciliacao() {
		return tid_conciliacao;
	}

	public void setTid_conciliacao(String tid_conciliacao) {
		this.tid_conciliacao = tid_conciliacao;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public String getAutorizacao() {
		return autorizacao;
	}

	public void setAutorizacao(String autorizacao) {
		this.autorizacao = autorizacao;
	}

	public String getCartao_truncado() {
		return cartao_truncado;
	}

	public void setCartao_truncado(String cartao_truncado) {
		this.cartao_truncado = cartao_truncado;
	}

	public Integer getStatuscartao() {
		return statuscartao;
	}

	public void setStatuscartao(Integer statuscartao) {
		this.statuscartao = statuscartao;
	}

	public Double getTarifa() {
		return tarifa;
	}

	public void setTarifa(Double tarifa) {
		this.tarifa = tarifa;
	}

	public Double getTaxa() {
		return taxa;
	}

	public void setTaxa(Double taxa) {
		this.taxa = taxa;
	}

	public Integer getPedido_numero() {
		return pedido_numero;
	}

	public void setPedido_numero(Integer pedido_numero) {
		this.pedido_numero = pedido_numero;
	}

	public ArrayList<PJBankRetornoPagamentoCartaoParcela> getDados_parcela() {
		return dados_parcela;
	}

	public void setDados_parcela(ArrayList<PJBankRetornoPagamentoCartaoParcela> dados_parcela) {
		this.dados_parcela = dados_parcela;
	}

	public Integer getColumnidname() {
		return columnidname;
	}

	public void setColumnidname(Integer columnidname) {
		this.columnidname = columnidname;
	}

	public Integer getPago_anteriormente() {
		return pago_anteriormente;
	}

	public void setPago_anteriormente(Integer pago_anteriormente) {
		this.pago_anteriormente = pago_anteriormente;
	}

	public Date getDataPrevisaoCredito() {
		// The null check sits inside the try. An empty or malformed string makes parse throw,
		// which is printed and turned into null, and lenient parsing lets out-of-range parts roll
		// over instead of failing.
		try {
			if (getPrevisao_credito() == null) {
				return null;
			}
			// The static formatter is shared across threads and SimpleDateFormat is not
			// thread-safe, so each parse holds its lock.
			synchronized (sdf) {
				return DateUtil.getSQLDate(sdf.parse(getPrevisao_credito()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
