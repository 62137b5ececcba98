/*
 * An enum of HTTP methods whose only constant is POST.
 */
package base.persistencia.tables.rest;

public enum HttpRestMethod {
	POST
}
