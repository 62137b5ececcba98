/*
 * Priority names stored in FilaProcessamento.prioridade. NORMAL is the only one.
 */
package base.persistencia.tables.job;

public enum FilaProcessamentoPriority {
	NORMAL
}
