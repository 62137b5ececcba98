package financeiro.persistencia.tables;

import java.io.Serializable;

/**
 * Serializable view giving a payer id, a collection company id and an org id.
 */
public interface IPagadorInadimplente extends Serializable{

	public Integer idPagador();
	public Integer idEmpresaCobranca();
	public Integer idOrg();
}
