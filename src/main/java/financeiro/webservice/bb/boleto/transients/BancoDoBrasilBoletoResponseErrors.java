package financeiro.webservice.bb.boleto.transients;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Campos de erro comuns às respostas da API de cobrança: a mensagem do gateway e as listas erros (versão 1) e errors (versão 2).
 */
public class BancoDoBrasilBoletoResponseErrors implements Serializable {

	private String error;
	private ArrayList<BancoDoBrasilBoletoErro> erros = new ArrayList<BancoDoBrasilBoletoErro>(0);
	private ArrayList<BancoDoBrasilBoletoErro> errors = new ArrayList<BancoDoBrasilBoletoErro>(0);

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public ArrayList<BancoDoBrasilBoletoErro> getErros() {
		return erros;
	}

	public void setErros(ArrayList<BancoDoBrasilBoletoErro> erros) {
		this.erros = erros;
	}

	public ArrayList<BancoDoBrasilBoletoErro> getErrors() {
		return errors;
	}

	public void setErrors(ArrayList<BancoDoBrasilBoletoErro> errors) {
		this.errors = errors;
	}
}
