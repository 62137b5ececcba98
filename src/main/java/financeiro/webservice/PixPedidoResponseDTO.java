/*
 * Serializable class with no fields or methods, so its instances carry no data.
 */
package financeiro.webservice;

import java.io.Serializable;

public class PixPedidoResponseDTO implements Serializable {

}
