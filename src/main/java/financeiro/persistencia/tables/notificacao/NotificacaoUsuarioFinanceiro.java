/*
 * Maps tb_notificacao_usuario and holds the type codes that the financial notification builders
 * pass to setTipo.
 */
package financeiro.persistencia.tables.notificacao;

import base.persistencia.tables.notificacao.NotificacaoUsuario;

import swa.persistency.annotation.QueryDefault;
import swa.persistency.annotation.Table;

/**
 * The default query joins each user row to its system notification on id_notificacao.
 */
@Table(value = "tb_notificacao_usuario", generator = "gen_tb_notificacao_usuario", excludeFields = "")
@QueryDefault(
        alias = "nu",
        from = " tb_notificacao_usuario nu "
                + " INNER JOIN tb_notificacao_sistema ns on ns.id_notificacao = nu.id_notificacao ",
        where = " 1=1 ")
public class NotificacaoUsuarioFinanceiro extends NotificacaoUsuario {

    /**
     * Used by NotificacaoFinanceiroSwaPayRegistrosRejeitados as the notification type.
     */
    public static final String SWA_PAY_REJEICAO_BOLETOS = "SWA_PAY_REJEICAO_BOLETOS";
    public static final String PJBANK_CANCELAMENTO_CHARGEBACK="PJBANK_CANCELAMENTO_CHARGEBACK";
    public static final String PJBANK_REGISTROS_REJEITADOS="PJBANK_REGISTROS_REJEITADOS";

}
