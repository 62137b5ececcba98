/*
 * Maps tb_consolidacao_acordo, which links an idConsolidacaoFinanceira to an idAcordoFinanceiro
 * under its own key. The default query joins the agreement and its profile, so each row also
 * carries the profile's nome and the agreement's data_acordo as lookup properties.
 */
package financeiro.persistencia.tables.gestao;

import java.sql.Date;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Both joins are inner, so a row whose agreement, or whose agreement's profile, is missing drops
 * out of the default query. The where clause repeats the profile join condition.
 */
@Table(value = "tb_consolidacao_acordo", generator = "gen_tb_consolidacao_acordo", excludeFields = { "id_org" })
@QueryDefault(from = " tb_consolidacao_acordo ca"
		+ " inner join tb_acordo_financeiro ac on ac.id_acordo_financeiro = ca.id_acordo_financeiro"
		+ " inner join tb_perfil pf on pf.id_perfil = ac.id_perfil ", 
		where = " pf.id_perfil = ac.id_perfil ", 
		alias = "ca")
public class ConsolidacaoAcordo extends Base {

	private Integer idConsolidacaoAcordo;
	private Integer idConsolidacaoFinanceira;
	private Integer idAcordoFinanceiro;
	private String _nome;
	private Date _dataAcordo;
	
	@Field(value = "id_consolidacao_acordo", isPrimaryKey = true)
	public Integer getIdConsolidacaoAcordo() {
		return idConsolidacaoAcordo;
	}
	public void setIdConsolidacaoAcordo(Integer idConsolidacaoAcordo) {
		this.idConsolidacaoAcordo = idConsolidacaoAcordo;
	}	
 	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}
	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}
	
 	@Field(value = "id_acordo_financeiro")
	public Integer getIdAcordoFinanceiro() {
		return idAcordoFinanceiro;
	}
	public void setIdAcordoFinanceiro(Integer idAcordoFinanceiro) {
		this.idAcordoFinanceiro = idAcordoFinanceiro;
	}
	// Filled only by the default query's join to tb_perfil; a bean built by hand keeps it null
	// until set.
	@Lookup(columnAlias = "pf", column = "nome", alias = "_nome")
	public String get_nome() {
		return _nome;
	}
	public void set_nome(String _nome) {
		this._nome = _nome;
	}	
	// java.sql.Date holds the date alone, with no time of day.
	@Lookup(columnAlias = "ac", column = "data_acordo", alias = "_dataAcordo")
	public Date get_dataAcordo() {
		return _dataAcordo;
	}
	public void set_dataAcordo(Date _dataAcordo) {
		this._dataAcordo = _dataAcordo;
	}
	
	
}
