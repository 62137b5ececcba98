/*
 * Holds the reply to cartaoCriarToken: status, message, token_cartao and bandeira, all as Strings,
 * including status, which is an Integer in the boleto response.
 */
package financeiro.webservice.pjbank.transientes;

import java.io.Serializable;

public class PJBankRetornoCartaoToken implements Serializable {

	private String status;
	private String token_cartao;
	private String msg;
	private String bandeira;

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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

}
