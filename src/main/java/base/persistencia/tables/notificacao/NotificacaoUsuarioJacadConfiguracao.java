/*
 * Maps tb_notificacao_usuario_jacad_configuracao. Each row holds one user's subscription flags,
 * one Integer column per kind of notice, and stores them as given with no check of the value.
 */
package base.persistencia.tables.notificacao;

import swa.persistency.annotation.Field;
import swa.persistency.annotation.Table;
import swa.persistency.beans.Base;

/**
 * Which system notifications a user subscribes to (1 = wants it).
 */
@Table(value = "tb_notificacao_usuario_jacad_configuracao", generator = "gen_tb_notificacao_usuario_jacad_configuracao")
public class NotificacaoUsuarioJacadConfiguracao extends Base {

	private Integer idNotificacaoUsuarioJacadConfiguracao;
	/**
	 * The same id_usuario that Usuario and NotificacaoUsuario carry.
	 */
	private Integer idUsuario;
	private Integer pjbank;
	private Integer rejeicaoBoletos;

	@Field(value = "id_notificacao_usuario_jacad_configuracao", isPrimaryKey = true)
	public Integer getIdNotificacaoUsuarioJacadConfiguracao() {
		return idNotificacaoUsuarioJacadConfiguracao;
	}

	public void setIdNotificacaoUsuarioJacadConfiguracao(Integer idNotificacaoUsuarioJacadConfiguracao) {
		this.idNotificacaoUsuarioJacadConfiguracao = idNotificacaoUsuarioJacadConfiguracao;
	}

	@Field("id_usuario")
	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	@Field("pjbank")
	public Integer getPjbank() {
		return pjbank;
	}

	public void setPjbank(Integer pjbank) {
		this.pjbank = pjbank;
	}

	@Field("rejeicao_boletos")
	public Integer getRejeicaoBoletos() {
		return rejeicaoBoletos;
	}

	public void setRejeicaoBoletos(Integer rejeicaoBoletos) {
		this.rejeicaoBoletos = rejeicaoBoletos;
	}
}
