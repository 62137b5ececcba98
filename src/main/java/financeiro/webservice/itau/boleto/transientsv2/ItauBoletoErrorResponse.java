/*
 * Maps a version-2 error reply: a code and message under two alternative key pairs, plus the list
 * of rejected fields.
 */
package financeiro.webservice.itau.boleto.transientsv2;

import java.util.ArrayList;

/**
 * Erro da versão 2: codigo/mensagem (ou codigo_erro/mensagem_erro) e os campos recusados.
 */
public class ItauBoletoErrorResponse {

	private String codigo;
	private String mensagem;
	/**
	 * The second pair is stored alongside codigo and mensagem, not merged into them. Whichever
	 * pair the reply omits reads as null, so callers must check both pairs.
	 */
	private String codigo_erro;
	private String mensagem_erro;
	/**
	 * Null when the reply lists no fields, and limited to ArrayList through the setter.
	 */
	private ArrayList<ItauBoletoErrorCampo> campos;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getCodigo_erro() {
		return codigo_erro;
	}

	public void setCodigo_erro(String codigo_erro) {
		this.codigo_erro = codigo_erro;
	}

	public String getMensagem_erro() {
		return mensagem_erro;
	}

	public void setMensagem_erro(String mensagem_erro) {
		this.mensagem_erro = mensagem_erro;
	}

	public ArrayList<ItauBoletoErrorCampo> getCampos() {
		return campos;
	}

	public void setCampos(ArrayList<ItauBoletoErrorCampo> campos) {
		this.campos = campos;
	}
}
