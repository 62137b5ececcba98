/*
 * Wraps one charge message text for an Itaú boleto, with a plain getter and setter.
 */
package financeiro.webservice.itau.boleto.transientsv2;

public class ListaMensagemCobrancaItauBoleto {

	private String mensagem;

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
