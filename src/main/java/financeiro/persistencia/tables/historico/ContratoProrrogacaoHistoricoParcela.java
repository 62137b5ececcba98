/*
 * Maps one row of tb_contrato_prorrogacao_historico_parcela, which links a prorrogation history
 * entry to one transaction by their ids, with keys drawn from
 * gen_tb_contrato_prorrogacao_historico_parcela.
 */
package financeiro.persistencia.tables.historico;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(
		value = "tb_contrato_prorrogacao_historico_parcela",
		generator = "gen_tb_contrato_prorrogacao_historico_parcela",
		excludeFields = ""
)
@QueryDefault(
		alias = "hp",
		from = " tb_contrato_prorrogacao_historico_parcela hp " +
				"join tb_transacao t on (t.id_transacao = hp.id_transacao) ",
		where = " 1=1 "
)
public class ContratoProrrogacaoHistoricoParcela extends Base {

	public ContratoProrrogacaoHistoricoParcela() {
		super();
	}

	private Integer idContratoProrrogacaoHistoricoParcela;
	private Integer idContratoProrrogacaoHistorico;
	private Integer idTransacao;


	@Field(
			value = "id_contrato_prorrogacao_historico_parcela",
			isPrimaryKey = true
	)
	public Integer getIdContratoProrrogacaoHistoricoParcela() {
		return idContratoProrrogacaoHistoricoParcela;
	}
	public void setIdContratoProrrogacaoHistoricoParcela(Integer idContratoProrrogacaoHistoricoParcela) {
		this.idContratoProrrogacaoHistoricoParcela = idContratoProrrogacaoHistoricoParcela;
	}

	@Field(
			value = "id_contrato_prorrogacao_historico"
	)
	public Integer getIdContratoProrrogacaoHistorico() {
		return idContratoProrrogacaoHistorico;
	}
	public void setIdContratoProrrogacaoHistorico(Integer idContratoProrrogacaoHistorico) {
		this.idContratoProrrogacaoHistorico = idContratoProrrogacaoHistorico;
	}

	@Field(
			value = "id_transacao"
	)
	public Integer getIdTransacao() {
		return idTransacao;
	}
	public void setIdTransacao(Integer idTransacao) {
		this.idTransacao = idTransacao;
	}
}
