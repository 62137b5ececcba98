package financeiro.persistencia.tables;

import java.io.Serializable;

/**
 * Read-only view of boleto and payer ids, email, status, student id and payer name.
 */
public interface IBoletoEmail extends Serializable {	
	public Integer idBoleto();
	public Integer idPagador();
	public String getEmail();
	public String getStatus();
	public Integer getIdAluno();
	public String getPagador();
}
