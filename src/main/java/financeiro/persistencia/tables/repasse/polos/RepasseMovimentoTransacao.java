/*
 * Maps tb_repasse_movimento_transacao, whose rows each tie one repasse movement to one repasse
 * transaction. The _valorBruto, _valorPago and _valorBaseCalculo subqueries in RepasseMovimento
 * sum over these rows by id_repasse_movimento. The default query reads this table alone, with no
 * joins.
 */
package financeiro.persistencia.tables.repasse.polos;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "tb_repasse_movimento_transacao", generator = "gen_tb_repasse_movimento_transacao", excludeFields = "")
@QueryDefault(
		alias = "rmt",
		from = " tb_repasse_movimento_transacao rmt ",
		where = " 1=1 ")
public class RepasseMovimentoTransacao extends Base {

	private Integer idRepasseMovimentoTransacao;
	/**
	 * Stored on the link row beside the movement's own id_repasse_periodo. Nothing in this class
	 * checks that the two periods agree.
	 */
	private Integer idRepassePeriodo;
	private Integer idRepasseMovimento;
	private Integer idRepasseTransacao;

	public RepasseMovimentoTransacao() {
	}

	@Field(value = "id_repasse_movimento_transacao", isPrimaryKey = true)
	public Integer getIdRepasseMovimentoTransacao() {
		return idRepasseMovimentoTransacao;
	}

	public void setIdRepasseMovimentoTransacao(Integer idRepasseMovimentoTransacao) {
		this.idRepasseMovimentoTransacao = idRepasseMovimentoTransacao;
	}

	@Field("id_repasse_periodo")
	public Integer getIdRepassePeriodo() {
		return idRepassePeriodo;
	}

	public void setIdRepassePeriodo(Integer idRepassePeriodo) {
		this.idRepassePeriodo = idRepassePeriodo;
	}

	@Field("id_repasse_movimento")
	public Integer getIdRepasseMovimento() {
		return idRepasseMovimento;
	}

	public void setIdRepasseMovimento(Integer idRepasseMovimento) {
		this.idRepasseMovimento = idRepasseMovimento;
	}

	/**
	 * A movement can have several link rows, and each one adds its transaction to the sums in
	 * RepasseMovimento.
	 */
	@Field("id_repasse_transacao")
	public Integer getIdRepasseTransacao() {
		return idRepasseTransacao;
	}

	public void setIdRepasseTransacao(Integer idRepasseTransacao) {
		this.idRepasseTransacao = idRepasseTransacao;
	}

}
