/*
 * Maps a row of tb_chave_digital_registro through its primary key and its valor column only, so a
 * key can be found by its exact value. CertificadoDigitalDinamicoRegistro stores this same id as
 * idChaveDigitalRegistro.
 */
package base.persistencia.tables.chave.digital;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A key of the digital key registry (a bank client id, a secret...), found by its value.
 */
@Table(value = "tb_chave_digital_registro", generator = "gen_tb_chave_digital_registro")
public class ChaveDigitalValorDecriptado extends Base {

	private Integer idChaveDigitalRegistro;
	private String valorDecriptado;

	@Field(value = "id_chave_digital_registro", isPrimaryKey = true)
	public Integer getIdChaveDigitalRegistro() {
		return idChaveDigitalRegistro;
	}

	public void setIdChaveDigitalRegistro(Integer idChaveDigitalRegistro) {
		this.idChaveDigitalRegistro = idChaveDigitalRegistro;
	}

	/**
	 * Bound to the valor column. The bean converts nothing, so the text is whatever that column
	 * holds.
	 */
	@Field(value = "valor", matchMode = MatchMode.EXACT)
	public String getValorDecriptado() {
		return valorDecriptado;
	}

	public void setValorDecriptado(String valorDecriptado) {
		this.valorDecriptado = valorDecriptado;
	}
}
