/*
 * Holds per-organization sequence counters in tb_nota_fiscal_sequencia. The single key column is
 * id_organizacao, so there is one row per organization, and the row carries four Integer values
 * for lote and RPS numbers and ids. The class only stores them; nothing here reads, increments or
 * locks a counter, so advancing them is left to callers.
 */
package financeiro.persistencia.tables.nsfe;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * The FROM clause inner-joins tb_org on org.id_org = nf_seq.id_organizacao, so a sequence row
 * whose organization is missing does not appear in the default query.
 */
@Table(
		value = "t" + "b_nota_fiscal_sequencia",
		generator = "gen_tb_nota_fiscal_sequencia",
		excludeFields = { "id_org" }
)
@QueryDefault(
		alias = "nf_seq",
		from =
				 " tb_nota_fiscal_sequencia nf_seq \t" +
				 "JOIN tb_org org \t\t" +
				 "ON (org.id_org = nf_seq.id_organizacao) ",
		where = " 1=1 "
)
public class NotaFiscalSequencia extends Base {

	private Integer idOrganizacao;
	private Integer sequenciaNumeroLote;
	private Integer sequenciaIdLote;
	private Integer sequenciaNumeroRps;
	private Integer sequenciaIdRps;

	@Field(value = "id_organizacao", isPrimaryKey = true)
	public Integer getIdOrganizacao() {
		return idOrganizacao;
	}
	public void setIdOrganizacao(Integer idOrganizacao) {
		this.idOrganizacao = idOrganizacao;
	}

	@Field("sequencia_numero_lote")
	public Integer getSequenciaNumeroLote() {
		return sequenciaNumeroLote;
	}
	public void setSequenciaNumeroLote(Integer sequenciaNumeroLote) {
		this.sequenciaNumeroLote = sequenciaNumeroLote;
	}

	@Field("sequencia_id_lote")
	public Integer getSequenciaIdLote() {
		return sequenciaIdLote;
	}
	public void setSequenciaIdLote(Integer sequenciaIdLote) {
		this.sequenciaIdLote = sequenciaIdLote;
	}

	@Field("sequencia_numero_rps")
	public Integer getSequenciaNumeroRps() {
		return sequenciaNumeroRps;
	}
	public void setSequenciaNumeroRps(Integer sequenciaNumeroRps) {
		this.sequenciaNumeroRps = sequenciaNumeroRps;
	}

	@Field("sequencia_id_rps")
	public Integer getSequenciaIdRps() {
		return sequenciaIdRps;
	}
	public void setSequenciaIdRps(Integer sequenciaIdRps) {
		this.sequenciaIdRps = sequenciaIdRps;
	}
}
