package base.persistencia.tables.financeiro;

import java.io.Serializable;

/**
 * Whoever pays a transaction (a perfil, an empresa de cobrança...): its id and tipo as
 * tb_transacao stores them, and the record it refers to.
 */
public interface IPagador extends Serializable {

	Integer idPagador();

	String tipoPagador();

	String nome();

	String descricao();

	Integer idReferencia();

	String tipoReferencia();

	Integer idUnidadeFisica();
}
