package financeiro.webservice.maxipago.DataContract;

import java.io.Serializable;

/**
 * Base das respostas da maxiPago; o tipo concreto diz se veio uma transação, um erro ou uma resposta da API.
 */
public class ResponseBase implements Serializable {

	public boolean IsTransactionResponse() {
		return this instanceof financeiro.webservice.maxipago.DataContract.Transactional.TransactionResponse;
	}

	public boolean IsErrorResponse() {
		return this instanceof financeiro.webservice.maxipago.DataContract.Transactional.ErrorResponse;
	}

	public boolean IsApiResponse() {
		return this instanceof financeiro.webservice.maxipago.DataContract.NonTransactional.ApiResponse;
	}
}
