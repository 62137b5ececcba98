package financeiro.webservice.maxipago.DataContract.Transactional;

import financeiro.webservice.maxipago.DataContract.ResponseBase;

/**
 * Only getters are defined; both fields stay null unless populated directly.
 */
public class ErrorResponse extends ResponseBase
{
	/*
	errorMsg		String	Descrição do Erro
	errorCode 		String 	Código do Erro
	*/
	private String errorCode;
	
	private String errorMsg;

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMsg()
	{
		return errorMsg;
	}
}
