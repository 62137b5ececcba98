package base.persistencia.tables.job;

/**
 * A record that can be queued in tb_fila_processamento: its id and type become the row's
 * id_referencia and tipo_referencia.
 */
public interface ISchedulable {

	Integer getJobIdReferencia();

	String getJobTipoReferencia();
}
