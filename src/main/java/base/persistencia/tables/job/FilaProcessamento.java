/*
 * Maps a row of the job queue. rotina picks the work to run, the reference pair points at an
 * ISchedulable record or a FilaProcessamentoData payload, and status and mensagem record the
 * outcome. QueryDefault gives the table the alias fp and an always-true where clause, so queries
 * built on it start unfiltered and callers append their own conditions.
 */
package base.persistencia.tables.job;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A queued job: rotina names the work, idReferencia/tipoReferencia the record it works on.
 * status follows StatusFilaProcessamento; the server hands AGUARDANDO rows to the job delegators.
 */
@Table(value = "tb_fila_processamento", generator = "gen_tb_fila_processamento")
@QueryDefault(alias = "fp",
		from = "tb_fila_processamento fp ",
		where = "1=1")
public class FilaProcessamento extends Base {

	private Integer idFilaProcessamento;
	private String rotina;
	private Integer idReferencia;
	private String tipoReferencia;
	/**
	 * Holds a FilaProcessamentoPriority name as text. NORMAL is the only value that enum offers.
	 */
	private String prioridade;
	/**
	 * Holds a StatusFilaProcessamento name. Because it is matched EXACT, the enum name must be
	 * stored unchanged.
	 */
	private String status;
	/**
	 * When processing took place, with the time of day included.
	 */
	private Timestamp dataProcessamento;
	/**
	 * Free text about the job's result or error, stored with the row.
	 */
	private String mensagem;

	@Field(value = "id_fila_processamento", isPrimaryKey = true)
	public Integer getIdFilaProcessamento() {
		return idFilaProcessamento;
	}

	public void setIdFilaProcessamento(Integer idFilaProcessamento) {
		this.idFilaProcessamento = idFilaProcessamento;
	}

	@Field(value = "rotina", matchMode = MatchMode.EXACT)
	public String getRotina() {
		return rotina;
	}

	public void setRotina(String rotina) {
		this.rotina = rotina;
	}

	@Field("id_referencia")
	public Integer getIdReferencia() {
		return idReferencia;
	}

	public void setIdReferencia(Integer idReferencia) {
		this.idReferencia = idReferencia;
	}

	@Field(value = "tipo_referencia", matchMode = MatchMode.EXACT)
	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	@Field(value = "prioridade", matchMode = MatchMode.EXACT)
	public String getPrioridade() {
		return prioridade;
	}

	public void setPrioridade(String prioridade) {
		this.prioridade = prioridade;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Field("data_processamento")
	public Timestamp getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(Timestamp dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}

	@Field("mensagem")
	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
}
