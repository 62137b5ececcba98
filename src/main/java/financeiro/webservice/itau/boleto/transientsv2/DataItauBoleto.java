/*
 * Holds an error code, message and list of rejected fields from a version-2 reply.
 */
package financeiro.webservice.itau.boleto.transientsv2;

import java.util.ArrayList;

public class DataItauBoleto {

	private String codigo;
	private String mensagem;
	/**
	 * Declared as the concrete ArrayList type, so the setter only accepts an ArrayList, not
	 * another List implementation.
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

	public ArrayList<ItauBoletoErrorCampo> getCampos() {
		return campos;
	}

	public void setCampos(ArrayList<ItauBoletoErrorCampo> campos) {
		this.campos = campos;
	}
}
