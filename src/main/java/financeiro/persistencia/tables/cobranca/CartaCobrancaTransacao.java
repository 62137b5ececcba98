/*
 * Persistent bean that links a carta cobrança to a transaction through their ids. The letter's
 * ordem and flag_permite_reenvio are read from alias cc of an inner join on tb_carta_cobranca.
 * Because the join is inner, the default query returns only links whose letter row exists.
 * CartaCobranca refuses deletion while any row of this table references it.
 */
package financeiro.persistencia.tables.cobranca;

import java.io.Serializable;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Entidade mapeando a tabela tb_carta_cobranca_transacao do banco de dados.
 */
@Table(value = "tb_carta_cobranca_transacao", generator = "gen_tb_carta_cobranca_transacao", excludeFields = "id_org")
@QueryDefault(alias = "ct", from = 
		" tb_carta_cobranca_transacao ct " +
		" inner join tb_carta_cobranca cc on cc.id_carta_cobranca = ct.id_carta_cobranca "
	  , where = " 1=1 ")
@SuppressWarnings("serial")
public class CartaCobrancaTransacao extends Base implements Serializable {


	private Integer idCartaCobrancaTransacao;
	private Integer idCartaCobranca;
	private Integer idTransacao;
	private Integer _ordem;

	private Integer _flagPermiteReenvio;

	@Field(value = "id_carta_cobranca_transacao", isPrimaryKey = true)

	public Integer getIdCartaCobrancaTransacao() {
		return idCartaCobrancaTransacao;
	}

	public void setIdCartaCobrancaTransacao(Integer idCartaCobrancaTransacao) {
		this.idCartaCobrancaTransacao = idCartaCobrancaTransacao;
	}

	@Field(value = "id_carta_cobranca")

	public Integer getIdCartaCobranca() {
		return idCartaCobranca;
	}

	public void setIdCartaCobranca(Integer idCartaCobranca) {
		this.idCartaCobranca = idCartaCobranca;
	}

	@Field(value = "id_transacao")
	public Integer getIdTransacao() {
		return idTransacao;
	}

	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}

	@Lookup(columnAlias = "cc", column = "ordem", alias = "_ordem")
	public Integer get_ordem() {
		return _ordem;
	}

	public void set_ordem(Integer _ordem) {
		this._ordem = _ordem;
	}

	/**
	 * Kept as the raw Integer flag. Unlike CartaCobranca, no boolean is derived from it here.
	 */
	@Lookup(columnAlias = "cc", column = "flag_permite_reenvio", alias = "_flagPermiteReenvio")
	public Integer get_flagPermiteReenvio() {
		return _flagPermiteReenvio;
	}

	public void set_flagPermiteReenvio(Integer _flagPermiteReenvio) {
		this._flagPermiteReenvio = _flagPermiteReenvio;
	}

}
