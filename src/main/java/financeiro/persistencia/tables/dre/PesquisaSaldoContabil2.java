/*
 * Reuses every getter mapping of PesquisaSaldoContabil and only points @Table at
 * v_movimento_contabil_3, with the same generator and excluded columns.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Table;

@Table(
        value = "v_movimento_contabil_3",
        generator = "gen_tb_movimento_contabil",
        excludeFields = {
            "id_usuario_criacao",
            "id_usuario_alteracao",
            "data_criacao",
            "data_alteracao"
        })
public class PesquisaSaldoContabil2 extends PesquisaSaldoContabil{
	
	

}
