package financeiro.webservice.braspag.beans;

/**
 * The gateway's answer to the capture and to the void of a sale.
 */
public class BraspagCapture
{
	// Capitalized names double as Gson keys, as in the other Braspag beans.
	private Integer Status;

	public Integer getStatus() {
		return Status;
	}
	public void setStatus(Integer status) {
		Status = status;
	}
}
