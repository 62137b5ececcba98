/*
 * Declares three fixed constants, PENDENTE, ENTREGUE and CANCELADO, in that order.
 */
package financeiro.ecourse.enums;

public enum StatusContrato {
	PENDENTE,
	ENTREGUE,
	CANCELADO;
}
