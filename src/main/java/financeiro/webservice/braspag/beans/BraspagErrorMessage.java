package financeiro.webservice.braspag.beans;

/**
 * One entry of the error list that the gateway returns in the body of a refused request.
 */
public class BraspagErrorMessage
{
	// Capitalized names double as Gson keys, as in the other Braspag beans.
	private Integer Code;
	private String Message;

	public Integer getCode() {
		return Code;
	}
	public void setCode(Integer code) {
		Code = code;
	}

	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
}
