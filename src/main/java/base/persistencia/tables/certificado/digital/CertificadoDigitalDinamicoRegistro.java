/*
 * Maps one generated bank certificate row. origemReferencia and codigoReferencia say whose
 * certificate it is, the three path fields name its crt, csr and key files, and
 * idChaveDigitalRegistro links it to a digital key registry row. status separates the row in use
 * from older ones. The reference and status columns are declared EXACT, so lookups by bank, client
 * id and status go by that mode, while the paths and free-text columns use the annotation's
 * default.
 */
package base.persistencia.tables.certificado.digital;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * A certificate generated for a bank API (origemReferencia ITAU or SICREDI, codigoReferencia the client id):
 * the names of its crt, csr and key files in the certificate folder. One ATIVO row per renewal.
 */
@Table(value = "tb_certificado_digital_dinamico_registro", generator = "gen_tb_certificado_digital_dinamico_registro")
public class CertificadoDigitalDinamicoRegistro extends Base {

	/**
	 * The only values origemReferencia is meant to hold. Compare them with equals, since the
	 * column stores these exact strings.
	 */
	public static final String ITAU = "ITAU";
	public static final String SICREDI = "SICREDI";

	private Integer idCertificadoDigitalDinamicoRegistro;
	private String origemReferencia;
	private String codigoReferencia;
	/**
	 * Creation parameters kept as text beside informacoesExtras. The bean neither parses nor
	 * checks either one.
	 */
	private String parametrosCriacao;
	private String informacoesExtras;
	private String pathCrt;
	private String pathCsr;
	private String pathKey;
	/**
	 * Points at tb_chave_digital_registro by the same primary key that ChaveDigitalValorDecriptado
	 * maps.
	 */
	private Integer idChaveDigitalRegistro;
	/**
	 * Holds ATIVO for the current row. No constant is declared for it here, so callers pass the
	 * literal.
	 */
	private String status;

	@Field(value = "id_certificado_digital_dinamico_registro", isPrimaryKey = true)
	public Integer getIdCertificadoDigitalDinamicoRegistro() {
		return idCertificadoDigitalDinamicoRegistro;
	}

	public void setIdCertificadoDigitalDinamicoRegistro(Integer idCertificadoDigitalDinamicoRegistro) {
		this.idCertificadoDigitalDinamicoRegistro = idCertificadoDigitalDinamicoRegistro;
	}

	@Field(value = "origem_referencia", matchMode = MatchMode.EXACT)
	public String getOrigemReferencia() {
		return origemReferencia;
	}

	public void setOrigemReferencia(String origemReferencia) {
		this.origemReferencia = origemReferencia;
	}

	@Field(value = "codigo_referencia", matchMode = MatchMode.EXACT)
	public String getCodigoReferencia() {
		return codigoReferencia;
	}

	public void setCodigoReferencia(String codigoReferencia) {
		this.codigoReferencia = codigoReferencia;
	}

	@Field("parametros_criacao")
	public String getParametrosCriacao() {
		return parametrosCriacao;
	}

	public void setParametrosCriacao(String parametrosCriacao) {
		this.parametrosCriacao = parametrosCriacao;
	}

	@Field("informacoes_extras")
	public String getInformacoesExtras() {
		return informacoesExtras;
	}

	public void setInformacoesExtras(String informacoesExtras) {
		this.informacoesExtras = informacoesExtras;
	}

	@Field("path_crt")
	public String getPathCrt() {
		return pathCrt;
	}

	public void setPathCrt(String pathCrt) {
		this.pathCrt = pathCrt;
	}

	@Field("path_csr")
	public String getPathCsr() {
		return pathCsr;
	}

	public void setPathCsr(String pathCsr) {
		this.pathCsr = pathCsr;
	}

	@Field("path_key")
	public String getPathKey() {
		return pathKey;
	}

	public void setPathKey(String pathKey) {
		this.pathKey = pathKey;
	}

	@Field("id_chave_digital_registro")
	public Integer getIdChaveDigitalRegistro() {
		return idChaveDigitalRegistro;
	}

	public void setIdChaveDigitalRegistro(Integer idChaveDigitalRegistro) {
		this.idChaveDigitalRegistro = idChaveDigitalRegistro;
	}

	@Field(value = "status", matchMode = MatchMode.EXACT)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
