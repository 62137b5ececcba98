/*
 * Declares two base addresses an API client needs: transactional and query.
 */
package financeiro.webservice.cielo;

public interface Environment {
    String getApiUrl();
    String getApiQueryURL();
}
