/*
 * Builds the notification sent when SwaPay boleto records are rejected, by filling the shared
 * notificacao object of NotificacaoBuilder step by step. Each build method sets one part:
 * description, audience, the frame to open, the type, reference, organization, parameters, one
 * NotificacaoUsuario per recipient, and the notice-board flag. The caller of the builder steps
 * decides their order. buildNotificacoeUsuario copies the notification id that exists at the time
 * it is called.
 */
package financeiro.persistencia.tables.notificacao;

import base.persistencia.tables.notificacao.NotificacaoUsuario;
import base.persistencia.tables.notificacao.builder.NotificacaoBuilder;
import base.util.validate.Validate;

import java.sql.Date;
import java.util.ArrayList;

public class NotificacaoFinanceiroSwaPayRegistrosRejeitados  extends NotificacaoBuilder {

    public NotificacaoFinanceiroSwaPayRegistrosRejeitados(ArrayList<Integer> usuariosASeremNotificados, String parameters, String mensagemAdicionalDescricao) {
        super(usuariosASeremNotificados, parameters, mensagemAdicionalDescricao);
    }

    @Override
    public void buildDescricao() {
        // The leading empty string only forces string concatenation, so a null or empty
        // mensagemAdicionalDescricao gives an empty description rather than null.
        notificacao.setDescricao(""
                + (!Validate.isNullOrEmpty(mensagemAdicionalDescricao) ? mensagemAdicionalDescricao : ""));
    }

    @Override
    public void buildIsParaTodos() {
        // 0 sends the notification only to the listed users, not to everyone.
        notificacao.setIsParaTodos(0);
    }

    @Override
    public void buildFrame() {
        notificacao.setFrame("financeiro.gui.cadastros.swa.pay.FramePesquisaBoletoGatewayRetorno");
    }

    @Override
    public void buildTipo() {
        notificacao.setTipo(NotificacaoUsuarioFinanceiro.SWA_PAY_REJEICAO_BOLETOS);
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
        // An empty list adds no recipients, and a null list throws a NullPointerException in the
        // for-each.
        for (Integer idUsuarioASerNotificado : usuariosASeremNotificados) {
            NotificacaoUsuario nu = new NotificacaoUsuario();
            // Reads the id the notification holds at this moment, so the link is only right if the
            // notification already has its id.
            nu.setIdNotificacao(notificacao.getIdNotificacao());
            nu.setVisualizou(0);
            nu.setClicou(0);
            nu.setId_org(idOrganizacao);
            nu.setIdUsuario(idUsuarioASerNotificado);
            // Entries are appended, so a repeated user id or a second call adds duplicate
            // recipients.
            notificacao.getNotificacoesUsuarios().add(nu);
        }
    }

    @Override
    public void buildMostrarNoQuadro(Date data) {
        // Always shows the notice on the board; the given date is stored as its expiry.
        notificacao.setMostrarNoQuadroAvisos(1);
        notificacao.setDataValidade(data);
    }
}
