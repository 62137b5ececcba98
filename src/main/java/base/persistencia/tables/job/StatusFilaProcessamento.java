package base.persistencia.tables.job;

/**
 * Life of a tb_fila_processamento row: AGUARDANDO until the server takes it, then
 * PROCESSANDO, and PROCESSADO or ERRO when its job ends.
 */
public enum StatusFilaProcessamento {
	AGUARDANDO, PROCESSANDO, PROCESSADO, ERRO
}
