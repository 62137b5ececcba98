/*
 * Holds one nullable balance. Callers must handle null before doing arithmetic with it.
 */
package financeiro.webservice.asaas.conta;

import java.io.Serializable;

/**
 * Saldo da conta ASAAS.
 */
public class AsaasSaldoConta implements Serializable {

	private Double balance;

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}
}
