/*
 * Maps an organization's SMTP account and exposes it through IContaEmail, so mail code can work
 * with any account that implements it. Rows are told apart by tipo, matched against the three
 * constants. The remaining columns give the sender's identity, the login and the server
 * connection.
 */
package base.persistencia.tables.config;

import base.util.mail.IContaEmail;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.MatchMode;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * An SMTP account of an organization. tipo PADRAO is the account notices go out from,
 * FINANCEIRO the one for financial mail (boletos, cobranças), NFSE the one notas fiscais go out from.
 */
@Table(value = "tb_conta_email", generator = "gen_tb_conta_email")
public class ContaEmail extends Base implements IContaEmail {

	/**
	 * The values tipo holds. Because tipo is declared EXACT, a lookup with one of these constants
	 * finds the account for that kind of mail.
	 */
	public static final String PADRAO = "PADRAO";
	public static final String FINANCEIRO = "FINANCEIRO";
	public static final String NFSE = "NFSE";

	private Integer idContaEmail;
	private String descricao;
	private String tipo;
	private String email;
	private String nomeRemetente;
	private String usuario;
	/**
	 * Stored and returned exactly as given. This bean does no encoding or masking.
	 */
	private String senha;
	private String servidorSmtp;
	/**
	 * The SMTP port. It is null until set, so callers must handle the missing case.
	 */
	private Integer porta;
	/**
	 * The SSL switch is an Integer rather than a Boolean, so callers test its numeric value.
	 */
	private Integer usarSsl;

	@Field(value = "id_conta_email", isPrimaryKey = true)
	public Integer getIdContaEmail() {
		return idContaEmail;
	}

	public void setIdContaEmail(Integer idContaEmail) {
		this.idContaEmail = idContaEmail;
	}

	@Field("descricao")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Field(value = "tipo", matchMode = MatchMode.EXACT)
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	@Field("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Field("nome_remetente")
	public String getNomeRemetente() {
		return nomeRemetente;
	}

	public void setNomeRemetente(String nomeRemetente) {
		this.nomeRemetente = nomeRemetente;
	}

	@Field("usuario")
	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	@Field("senha")
	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	@Field("servidor_smtp")
	public String getServidorSmtp() {
		return servidorSmtp;
	}

	public void setServidorSmtp(String servidorSmtp) {
		this.servidorSmtp = servidorSmtp;
	}

	@Field("porta")
	public Integer getPorta() {
		return porta;
	}

	public void setPorta(Integer porta) {
		this.porta = porta;
	}

	@Field("usar_ssl")
	public Integer getUsarSsl() {
		return usarSsl;
	}

	public void setUsarSsl(Integer usarSsl) {
		this.usarSsl = usarSsl;
	}
}
