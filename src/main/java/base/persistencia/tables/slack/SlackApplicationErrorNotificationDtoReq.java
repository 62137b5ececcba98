package base.persistencia.tables.slack;

import java.io.Serializable;

/**
 * An error notice for the Director's Slack channel: what it refers to, title, text and the
 * colour of its bar (a Slack attachment color such as "danger" or "#FF0000").
 */
public class SlackApplicationErrorNotificationDtoReq implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer idClienteEmpresa;
	private Integer idClienteServidor;
	private String tipoReferencia;
	private String titulo;
	private String descricao;
	private String corNotificacao;

	public Integer getIdClienteEmpresa() {
		return idClienteEmpresa;
	}

	public void setIdClienteEmpresa(Integer idClienteEmpresa) {
		this.idClienteEmpresa = idClienteEmpresa;
	}

	public Integer getIdClienteServidor() {
		return idClienteServidor;
	}

	public void setIdClienteServidor(Integer idClienteServidor) {
		this.idClienteServidor = idClienteServidor;
	}

	public String getTipoReferencia() {
		return tipoReferencia;
	}

	public void setTipoReferencia(String tipoReferencia) {
		this.tipoReferencia = tipoReferencia;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getCorNotificacao() {
		return corNotificacao;
	}

	public void setCorNotificacao(String corNotificacao) {
		this.corNotificacao = corNotificacao;
	}
}
