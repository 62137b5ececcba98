/*
 * Seven status values an NFS-e return can report, with no behavior attached.
 */
package financeiro.persistencia.tables.nsfe;

public enum PlugNotasNFSERetornoStatus {
	CONCLUIDO,
	DENEGADO,
	REJEITADO,
	CANCELADO,
	SUBSTITUIDO,
	PENDENTE,
	PROCESSANDO;
}
