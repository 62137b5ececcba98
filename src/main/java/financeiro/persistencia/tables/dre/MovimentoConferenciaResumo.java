/*
 * Holds one summary line per month: the period (anoMovimento, mesMovimento) plus two Integer
 * columns, faturamento_inconsistente and pagamento_inconsistente. It is mapped through @Field like
 * the other beans, but with no primary key, no @QueryDefault and no lookups, and its generator
 * name is the same one MovimentoConferencia uses.
 */
package financeiro.persistencia.tables.dre;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

@Table(value = "xxxx", generator = "gen_tb_movimento_conferencia", excludeFields = {})
public class MovimentoConferenciaResumo extends Base {

	private Integer anoMovimento;
	private Integer mesMovimento;
	// Both columns are boxed Integer and may be null; nothing here derives a flag from them.
	private Integer faturamentoInconsistente;
	private Integer pagamentoInconsistente;

	@Field("ano_movimento")
	public Integer getAnoMovimento() {
		return anoMovimento;
	}

	public void setAnoMovimento(Integer anoMovimento) {
		this.anoMovimento = anoMovimento;
	}

	@Field("mes_movimento")
	public Integer getMesMovimento() {
		return mesMovimento;
	}

	public void setMesMovimento(Integer mesMovimento) {
		this.mesMovimento = mesMovimento;
	}

	@Field("faturamento_inconsistente")
	public Integer getFaturamentoInconsistente() {
		return faturamentoInconsistente;
	}

	public void setFaturamentoInconsistente(Integer faturamentoInconsistente) {
		this.faturamentoInconsistente = faturamentoInconsistente;
	}

	@Field("pagamento_inconsistente")
	public Integer getPagamentoInconsistente() {
		return pagamentoInconsistente;
	}

	public void setPagamentoInconsistente(Integer pagamentoInconsistente) {
		this.pagamentoInconsistente = pagamentoInconsistente;
	}

}
