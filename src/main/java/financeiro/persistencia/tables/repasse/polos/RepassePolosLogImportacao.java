/*
 * Maps one row of tb_repasse_polos_log_importacao: a log entry tied to a repasse period, holding a
 * status, a transaction count, start and end timestamps, a message and filter text. Each stored
 * column is declared by an @Field getter. The two underscore-prefixed properties are filled from
 * @Lookup SQL expressions computed over the @QueryDefault joins rather than stored. No method
 * validates, derives or links the fields, so any status transition or timing rule lives in the
 * callers.
 */
package financeiro.persistencia.tables.repasse.polos;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner, so the default query returns only log rows whose period exists and whose
 * period month has a matching nr in v_mes; the where clause 1=1 filters nothing.
 */
@Table(value = "tb_repasse_polos_log_importacao", generator = "gen_tb_repasse_polos_log_importacao", excludeFields = {"id_org"})
@QueryDefault(alias = "rpli", 
from = " tb_repasse_polos_log_importacao rpli " + 
" inner join tb_repasse_periodo rp " + 
"\ton (rp.id_repasse_periodo = rpli.id_repasse_periodo) " + 
" inner join v_mes m " + 
"\t\t\t\t\ton (m.nr = rp.mes) ",
where = " 1=1 "
)
public class RepassePolosLogImportacao extends Base{
	private Integer idLog;
	private Integer idRepassePeriodo;
	private Integer qtdTransacoes;
	private Timestamp dataInicio;
	private Timestamp dataFim;
	private String mensagem;
	// These are the values for the status column, but setStatus stores any string unchanged, so
	// nothing here limits status to these six.
	public static final String INICIADO = "INICIADO";
	public static final String IMPORTANDO = "IMPORTANDO";
	public static final String FINALIZADO = "FINALIZADO";
	public static final String CANCELANDO = "CANCELANDO";
	public static final String CANCELADO = "CANCELADO";
	public static final String ERRO = "ERRO";
	private String status;
	private String filtros;
	private String _periodoRepasse;
	private String _tempoExecucao;

	
	@Field(value = "id_log", isPrimaryKey = true)
	public Integer getIdLog() {
		return idLog;
	}
	public void setIdLog(Integer idLog) {
		this.idLog = idLog;
	}
	@Field("id_repasse_periodo")
	public Integer getIdRepassePeriodo() {
		return idRepassePeriodo;
	}
	public void setIdRepassePeriodo(Integer idRepassePeriodo) {
		this.idRepassePeriodo = idRepassePeriodo;
	}
	@Field("qtd_transacoes")
	public Integer getQtdTransacoes() {
		return qtdTransacoes;
	}
	public void setQtdTransacoes(Integer qtdTransacoes) {
		this.qtdTransacoes = qtdTransacoes;
	}
	@Field("data_inicio")
	public Timestamp getDataInicio() {
		return dataInicio;
	}
	public void setDataInicio(Timestamp dataInicio) {
		this.dataInicio = dataInicio;
	}
	@Field("data_fim")
	public Timestamp getDataFim() {
		return dataFim;
	}
	public void setDataFim(Timestamp dataFim) {
		this.dataFim = dataFim;
	}
	@Field("mensagem")
	public String getMensagem() {
		return mensagem;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	@Field("status")
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	@Field("filtros")
	public String getFiltros() {
		return filtros;
	}
	public void setFiltros(String filtros) {
		this.filtros = filtros;
	}
	

	@Lookup(column = "cast(concat(rp.ano, '/', m.sigla) as char)", alias = "_periodoRepasse")
	public String get_periodoRepasse() {
		return _periodoRepasse;
	}
	public void set_periodoRepasse(String _periodoRepasse) {
		this._periodoRepasse = _periodoRepasse;
	}
	
	// Computed by SQL timediff of end minus start and returned as text: a run from 10:00:00 to
	// 10:05:30 gives 00:05:30, and a null data_fim gives null.
	@Lookup(column = "cast(timediff(rpli.data_fim, rpli.data_inicio) as char)", alias = "_tempoExecucao")
	public String get_tempoExecucao() {
		return _tempoExecucao;
	}
	
	public void set_tempoExecucao(String _tempoExecucao) {
		this._tempoExecucao = _tempoExecucao;
	}
	
}
