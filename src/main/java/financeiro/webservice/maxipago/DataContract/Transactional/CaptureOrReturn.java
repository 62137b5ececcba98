package financeiro.webservice.maxipago.DataContract.Transactional;

/**
 * Order and reference number are required, per the field notes below.
 */
public class CaptureOrReturn
{
	/*
	OrderID*		String	Identificador do número do pedido.
	ReferenceNum*	String 	Identificador do número de referência da transação enviado pelo lojista.
	Payment			Objeto	Objeto para informar os parâmetros de pagamento.
	*/
	
	private String orderID;
	
	private String referenceNum;
	
	/**
	 * Starts with an empty Payment, so getPayment returns null only after setPayment(null).
	 */
	private Payment payment = new Payment();

	public String getOrderID()
	{
		return orderID;
	}

	public void setOrderID(String orderID)
	{
		this.orderID = orderID;
	}

	public String getReferenceNum()
	{
		return referenceNum;
	}

	public void setReferenceNum(String referenceNum)
	{
		this.referenceNum = referenceNum;
	}

	public Payment getPayment()
	{
		return payment;
	}

	public void setPayment(Payment payment)
	{
		this.payment = payment;
	}
}
