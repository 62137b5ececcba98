/*
 * Maps one consolidation period of tb_consolidacao_financeira, identified by ano and mes, with its
 * situacao, consolidating user, timestamp and client id. The default query joins v_mes by month
 * number to build a year/month label, and tb_usuario to show the user's name. getCorSituacao turns
 * situacao into a display color. ConsolidacaoFinanceiraLog reuses the ABERTO and CONSOLIDADO
 * constants for the same mapping.
 */
package financeiro.persistencia.tables.gestao;

import java.awt.Color;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Lookup;
import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;
import swa.persistency.annotation.validate.ValidateDelete;
import swa.persistency.annotation.validate.ValidateItem;

/**
 * Both joins are inner, so a row whose mes has no match in v_mes.nr, or whose
 * id_usuario_consolidacao has no user, is left out of the default query.
 */
@Table(value = "tb_consolidacao_financeira", generator = "gen_tb_consolidacao_financeira", excludeFields = "id_org")
@QueryDefault(alias = "cf", //
		from = " tb_consolidacao_financeira cf " + //
				" inner join v_mes m on m.nr = cf.mes "+
				" inner join tb_usuario u on u.id_usuario = cf.id_usuario_consolidacao ", //
		where = " m.nr = cf.mes ")
@ValidateDelete(itens = {
		@ValidateItem(query = "tb_consolidacao_transacao ct where ct.id_consolidacao_financeira = :idConsolidacaoFinanceira ", message = "Existem transações vinculadas a este período de consolidação") })
public class ConsolidacaoFinanceira extends swa.persistency.beans.Base {

	private Integer idConsolidacaoFinanceira;
	private Integer ano;
	private Integer mes;

	// These are the two situacao values the color mapping recognises. getCorSituacao compares them
	// with equals, so case matters.
	public static String ABERTO = "ABERTO";
	public static String CONSOLIDADO = "CONSOLIDADO";
	private String situacao;

	private Integer idUsuarioConsolidacao;
	private java.sql.Timestamp dataConsolidacao;
	private Integer idCliente;

	
	private String _usuarioConsolidacao;
	private String _descricao;

	@Field(value = "id_consolidacao_financeira", isPrimaryKey = true)
	public Integer getIdConsolidacaoFinanceira() {
		return idConsolidacaoFinanceira;
	}

	public void setIdConsolidacaoFinanceira(Integer idConsolidacaoFinanceira) {
		this.idConsolidacaoFinanceira = idConsolidacaoFinanceira;
	}

	@Field(value = "id_usuario_consolidacao")
	public Integer getIdUsuarioConsolidacao() {
		return idUsuarioConsolidacao;
	}

	public void setIdUsuarioConsolidacao(Integer idUsuarioConsolidacao) {
		this.idUsuarioConsolidacao = idUsuarioConsolidacao;
	}

	// A Timestamp, so the consolidation moment keeps its time of day, unlike the java.sql.Date
	// fields of the link classes.
	@Field(value = "data_consolidacao")
	public java.sql.Timestamp getDataConsolidacao() {
		return dataConsolidacao;
	}

	public void setDataConsolidacao(java.sql.Timestamp dataConsolidacao) {
		this.dataConsolidacao = dataConsolidacao;
	}

	@Lookup(columnAlias = "u", column = "nome", alias = "_usuarioConsolidacao")
	public String get_usuarioConsolidacao() {
		return _usuarioConsolidacao;
	}

	public void set_usuarioConsolidacao(String _usuarioConsolidacao) {
		this._usuarioConsolidacao = _usuarioConsolidacao;
	}

	@Field(value = "ano")
	public Integer getAno() {
		return ano;
	}

	public void setAno(Integer ano) {
		this.ano = ano;
	}

	@Field(value = "mes")
	public Integer getMes() {
		return mes;
	}

	public void setMes(Integer mes) {
		this.mes = mes;
	}

	// column holds a whole SQL expression over cf.ano and m.sigla instead of a single column name.
	// The result is the year, a slash and the month's sigla, converted to latin1.
	@Lookup(columnAlias = "", column = "convert(concat(cf.ano,'/',m.sigla) using latin1)", alias = "_descricao")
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
	
	@Field(value = "id_cliente")
	public Integer getIdCliente() {
		return idCliente;
	}

	public void setIdCliente(Integer idCliente) {
		this.idCliente = idCliente;
	}
	
	public Color getCorSituacao() {
		return getCorSituacao(situacao);
	}
	
	// Null gives white, ABERTO gives light orange (255,184,112) and CONSOLIDADO gives light green
	// (128,255,128). Any other text, including a different case such as aberto, gives yellow.
	public static Color getCorSituacao(String situacao) {
		if (situacao == null) {
			return Color.WHITE;
		}
		if (situacao.equals(ABERTO)) {
			return new Color(255, 184, 112);
		}
		if (situacao.equals(CONSOLIDADO)) {
			return new Color(128, 255, 128);
		}
		return Color.YELLOW;
	}

}
