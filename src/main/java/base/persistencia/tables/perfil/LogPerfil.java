/*
 * Maps tb_log_perfil. Each row is a timed entry tied to one perfil by id_perfil, with text, kind,
 * module and source columns.
 */
package base.persistencia.tables.perfil;

import java.sql.Timestamp;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * An entry of the log of a perfil.
 */
@Table(value = "tb_log_perfil", generator = "gen_tb_log_perfil")
public class LogPerfil extends Base {

	private Integer idLogPerfil;
	/**
	 * The key of the Perfil this entry belongs to.
	 */
	private Integer idPerfil;
	private String descricao;
	private String tipo;
	private String modulo;
	private String origem;
	/**
	 * A java.sql.Timestamp, so the entry keeps the time of day as well as the date.
	 */
	private Timestamp data;

	/**
	 * Primary key, drawn from the gen_tb_log_perfil generator named on the table.
	 */
	@Field(value = "id_log_perfil", isPrimaryKey = true)
	public Integer getIdLogPerfil() {
		return idLogPerfil;
	}

	public void setIdLogPerfil(Integer idLogPerfil) {
		this.idLogPerfil = idLogPerfil;
	}

	@Field("id_perfil")
	public Integer getIdPerfil() {
		return idPerfil;
	}

	public void setIdPerfil(Integer idPerfil) {
		this.idPerfil = idPerfil;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * tipo and modulo are marked MatchMode.EXACT, unlike the free-text descricao and origem.
	 */
	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field(value = "modulo", matchMode = MatchMode.EXACT)
	public String getModulo() {
		return modulo;
	}

	public void setModulo(String modulo) {
		this.modulo = modulo;
	}

	@Field("origem")
	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	@Field("data")
	public Timestamp getData() {
		return data;
	}

	public void setData(Timestamp data) {
		this.data = data;
	}
}
