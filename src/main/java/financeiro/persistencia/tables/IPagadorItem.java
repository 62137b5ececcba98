/*
 * Read-only view of a payer entry: who pays, what value and how it is calculated, the reference it
 * belongs to, its principal payer and validity date.
 */
package financeiro.persistencia.tables;

import java.sql.Date;

public interface IPagadorItem {
	public Integer idPagador();

	public String tipoPagador();
	
	public Double valorPagador();
	
	public String tipoCalculoPagador();

	public String nome();

	public String descricao();

	public Integer idReferencia();

	public String tipoReferencia();

	public Integer idPagadorPrincipal();

	public Date dataValidade();

	public Integer idUnidadeFisica();
}
