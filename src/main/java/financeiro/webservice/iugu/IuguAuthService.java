/*
 * Declares an empty public class with no fields or methods.
 */
package financeiro.webservice.iugu;

public class IuguAuthService {

}
