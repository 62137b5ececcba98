/*
 * An immutable pair of an integer error code and a message, both set once in the constructor and
 * then only read.
 */
package financeiro.webservice.cielo.ecommerce.request;

public class CieloError {

    private final Integer Code;
    private final String Message;

    public CieloError(Integer code, String message) {
        Code = code;
        Message = message;
    }

    public Integer getCode() {
        return Code;
    }

    public String getMessage() {
        return Message;
    }
}
