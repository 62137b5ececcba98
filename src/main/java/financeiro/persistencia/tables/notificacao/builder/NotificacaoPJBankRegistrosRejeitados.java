/*
 * Builds the notification for PJBank records that were rejected, filling the inherited notificacao
 * one part at a time through the NotificacaoBuilder steps. It differs from the SwaPay rejection
 * builder only in its type, PJBANK_REGISTROS_REJEITADOS; both open the same boleto gateway return
 * search frame. Recipients become NotificacaoUsuario entries tied to the notification id held when
 * buildNotificacoeUsuario runs.
 */
package financeiro.persistencia.tables.notificacao.builder;

import base.persistencia.tables.notificacao.NotificacaoUsuario;
import base.persistencia.tables.notificacao.builder.NotificacaoBuilder;
import base.util.validate.Validate;
import financeiro.persistencia.tables.notificacao.NotificacaoUsuarioFinanceiro;

import java.sql.Date;
import java.util.ArrayList;

public class NotificacaoPJBankRegistrosRejeitados   extends NotificacaoBuilder{
    public NotificacaoPJBankRegistrosRejeitados(ArrayList<Integer> usuariosASeremNotificados, String parameters, String mensagemAdicionalDescricao) {
        super(usuariosASeremNotificados, parameters, mensagemAdicionalDescricao);
    }

    @Override
    public void buildDescricao() {
        // The empty-string prefix turns a missing message into an empty description.
        notificacao.setDescricao(""
                        + (!Validate.isNullOrEmpty(mensagemAdicionalDescricao) ? mensagemAdicionalDescricao : ""));
    }

    @Override
    public void buildIsParaTodos() {
        // 0 limits delivery to the listed users.
        notificacao.setIsParaTodos(0);
    }

    @Override
    public void buildFrame() {
        // The same frame as the SwaPay rejection builder, so both kinds of rejection open one
        // search screen.
        notificacao.setFrame("financeiro.gui.cadastros.swa.pay.FramePesquisaBoletoGatewayRetorno");
    }

    @Override
    public void buildTipo() {
        notificacao.setTipo(NotificacaoUsuarioFinanceiro.PJBANK_REGISTROS_REJEITADOS);
    }

    @Override
    public void buildReferencia(String referencia, Integer idReferencia) {
        notificacao.setReferencia(referencia);
        notificacao.setIdReferencia(idReferencia);
    }

    @Override
    public void buildId_org(Integer idOrganizacao) {
        notificacao.setId_org(idOrganizacao);
    }

    @Override
    public void buildParameters() {
        notificacao.setParameters(parameters);
    }

    @Override
    public void buildNotificacoeUsuario(Integer idOrganizacao) {
        // For example, users [5, 9] add two entries for organization idOrganizacao; a repeated id
        // adds a duplicate entry.
        for (Integer idUsuarioASerNotificado : usuariosASeremNotificados) {
            NotificacaoUsuario nu = new NotificacaoUsuario();
            nu.setIdNotificacao(notificacao.getIdNotificacao());
            nu.setVisualizou(0);
            nu.setClicou(0);
            nu.setId_org(idOrganizacao);
            nu.setIdUsuario(idUsuarioASerNotificado);
            notificacao.getNotificacoesUsuarios().add(nu);
        }
    }

    @Override
    public void buildMostrarNoQuadro(Date data) {
        // Always shown on the board until the given date.
        notificacao.setMostrarNoQuadroAvisos(1);
        notificacao.setDataValidade(data);
    }

}
