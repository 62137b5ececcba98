package financeiro.webservice.itau.boleto.transients;

import financeiro.webservice.itau.boleto.transientsv2.ItauBoletoRequest;
import java.io.Serializable;
import java.util.List;

/**
 * Resposta do registro de boleto: na versão 1 o código, a mensagem e os detalhes dos erros; na versão 2 o boleto registrado em data, com o QR Code Pix do bolecode.
 */
public class ItauBoletoResponse implements Serializable {

	private String codigo;
	private String mensagem;
	private List<ItauBoletoErroDetalhes> detalhes;
	private ItauBoletoRequest data;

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

	public List<ItauBoletoErroDetalhes> getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(List<ItauBoletoErroDetalhes> detalhes) {
		this.detalhes = detalhes;
	}

	public ItauBoletoRequest getData() {
		return data;
	}

	public void setData(ItauBoletoRequest data) {
		this.data = data;
	}
}
