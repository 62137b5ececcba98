package financeiro.webservice.maxipago.DataContract.NonTransactional;

import financeiro.webservice.maxipago.DataContract.ResponseBase;

/**
 * Resposta da API de cadastros (api-response): código e mensagem de erro e o resultado (cliente ou token do cartão).
 */
public class ApiResponse extends ResponseBase {

	private String errorCode;
	private String errorMessage;
	private String time;
	private ApiResult result;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ApiResult getResult() {
		return result;
	}

	public void setResult(ApiResult result) {
		this.result = result;
	}
}
