/*
 * Extends the transfer bean with one code for the origin account and one for the destination
 * account, each read from tb_cordilheira_agencia_conta. Its default query repeats the parent's
 * joins and adds two left joins for the codes, and it still reads from tb_transferencia. All other
 * columns and lookups are inherited from Transferencia.
 */
package financeiro.persistencia.tables;

import java.io.Serializable;

import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * The left joins keep transfers whose accounts have no row in tb_cordilheira_agencia_conta. Their
 * code lookups then come back null.
 */
@Table(value = "tb_xx", generator = "gen_tb_transferencia", excludeFields = "")
@QueryDefault(
		alias = "trans", 
		from = 	" tb_transferencia trans "
				+ "\tjoin tb_agencia_conta origem on trans.id_conta_origem = origem.id_agencia_conta "
				+ "\tjoin tb_agencia_conta destino on trans.id_conta_destino = destino.id_agencia_conta "
				+ "\tjoin tb_agencia ao on ao.id_agencia = origem.id_agencia "
				+ "\tjoin tb_banco b on b.id_banco = ao.id_banco "
				+ "\tjoin tb_usuario u on trans.id_usuario = u.id_usuario "
				+ "\tjoin tb_funcionario fun on u.id_funcionario = fun.id_funcionario "
				+ "\tjoin tb_perfil p on fun.id_perfil = p.id_perfil " 
				+ " \tleft join tb_cordilheira_agencia_conta aco on aco.id_agencia_conta = origem.id_agencia_conta "
				+ "\tleft join tb_cordilheira_agencia_conta acd on acd.id_agencia_conta = destino.id_agencia_conta",
		where = " 1=1 ")
public class TransferenciaCordilheira extends Transferencia implements Serializable{

	/**
	 * This is the same serialVersionUID as Transferencia.
	 */
	private static final long serialVersionUID = -480434053494561191L;
	
	private String _codigoContaOrigem;
	private String _codigoContaDestino;
	
	/**
	 * Reads codigo_conta through alias aco, which joins on the origin account. The result is null
	 * when that account has no code row.
	 */
	@Lookup(columnAlias="aco",column="codigo_conta", alias="_codigoContaOrigem")
	public String get_codigoContaOrigem() {
		return _codigoContaOrigem;
	}
	public void set_codigoContaOrigem(String _codigoContaOrigem) {
		this._codigoContaOrigem = _codigoContaOrigem;
	}
	
	/**
	 * Same as the origin code, but through alias acd, which joins on the destination account.
	 */
	@Lookup(columnAlias="acd",column="codigo_conta", alias="_codigoContaDestino")
	public String get_codigoContaDestino() {
		return _codigoContaDestino;
	}
	public void set_codigoContaDestino(String _codigoContaDestino) {
		this._codigoContaDestino = _codigoContaDestino;
	}	
}
