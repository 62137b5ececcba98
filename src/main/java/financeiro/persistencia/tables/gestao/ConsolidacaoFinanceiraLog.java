/*
 * Maps one entry of tb_consolidacao_financeira_log, recording a situacao of a consolidation period
 * with the user and timestamp of the entry. The default query goes from log to cf and then to
 * v_mes to form the period label, and joins tb_usuario for the user's name. Its color mapping uses
 * the constants of ConsolidacaoFinanceira.
 */
package financeiro.persistencia.tables.gestao;

import java.awt.Color;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * All joins are inner, so an entry whose period, month number or user has no match is not
 * returned. The where clause repeats the v_mes join condition.
 */
@Table(value = "tb_consolidacao_financeira_log", generator = "gen_tb_consolidacao_financeira_log", excludeFields = "id_org")
@QueryDefault(alias = "log", //
		from = " tb_consolidacao_financeira_log log "+
				" inner join tb_consolidacao_financeira cf on cf.id_consolidacao_financeira = log.id_consolidacao_financeira "+
				" inner join v_mes m on m.nr = cf.mes "+
				" inner join tb_usuario u on u.id_usuario = log.id_usuario_log ", //
		where = " m.nr = cf.mes ")
public class ConsolidacaoFinanceiraLog extends Base {

	private static final long serialVersionUID = 1L;

	private Integer idConsolidacaoFinanceiraLog;
	private Integer idConsolidacaoFinanceira;
	
	private String situacao;
	
	private Integer idUsuarioLog;
	private java.sql.Timestamp dataLog;

	private String _usuarioLog;
	private String _descricao;

	/**
	 * Unlike the other keys shown here, this one is flagged auto-increment as well as primary key,
	 * while the table still names a generator.
	 */
	@Field(value = "id_consolidacao_financeira_log", isPrimaryKey=true, isAutoIncrement=true)
	public Integer getIdConsolidacaoFinanceiraLog() {
		return idConsolidacaoFinanceiraLog;
	}

	public void setIdConsolidacaoFinanceiraLog(Integer idConsolidacaoFinanceiraLog) {
		this.idConsolidacaoFinanceiraLog = idConsolidacaoFinanceiraLog;
	}

	@Field(value = "id_consolidacao_financeira")
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}

	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}

	@Field(value = "id_usuario_log")
	public Integer getIdUsuarioLog() {
		return idUsuarioLog;
	}

	public void setIdUsuarioLog(Integer idUsuarioLog) {
		this.idUsuarioLog = idUsuarioLog;
	}

	@Field(value = "data_log")
	public java.sql.Timestamp getDataLog() {
		return dataLog;
	}

	public void setDataLog(java.sql.Timestamp dataLog) {
		this.dataLog = dataLog;
	}

	@Lookup(columnAlias = "u", column = "nome", alias = "_usuarioLog")
	public String get_usuarioLog() {
		return _usuarioLog;
	}

	public void set_usuarioLog(String _usuarioLog) {
		this._usuarioLog = _usuarioLog;
	}

	/**
	 * The expression concat(cf.ano,'/',m.sigla) is split across columnAlias and column at the dot,
	 * so the two attributes must be edited together. ConsolidacaoFinanceira writes the same label
	 * as one expression with a latin1 conversion.
	 */
	@Lookup(columnAlias = "concat(cf", column = "ano,'/',m.sigla)", alias = "_descricao")
	public String get_descricao() {
		return _descricao;
	}

	public void set_descricao(String _descricao) {
		this._descricao = _descricao;
	}

	@Field(value = "situacao")
	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public Color getCorSituacao() {
		return getCorSituacao(situacao);
	}
	
	/**
	 * Separate copy of the mapping in ConsolidacaoFinanceira.getCorSituacao, so a color change
	 * must be made in both. Null gives white, the two known situations get their own colors, and
	 * anything else gives yellow.
	 */
	public static Color getCorSituacao(String situacao) {
		if (situacao == null) {
			return Color.WHITE;
		}
		if (situacao.equals(ConsolidacaoFinanceira.ABERTO)) {
			return new Color(255, 184, 112);
		}
		if (situacao.equals(ConsolidacaoFinanceira.CONSOLIDADO)) {
			return new Color(128, 255, 128);
		}
		return Color.YELLOW;
	}
	
}
