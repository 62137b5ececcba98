package financeiro.webservice.asaas.webhook;

/**
 * Eventos de cobrança recebidos nas notificações do webhook.
 */
public class AsaasWebhookNotificationEvent {
    /**
     * These are plain String constants rather than an enum, so an event name outside this list
     * parses without error. Callers need a default branch.
     */
    public static final String PAYMENT_CREATED = "PAYMENT_CREATED"; // Criação de cobrança
    public static final String PAYMENT_UPDATED = "PAYMENT_UPDATED"; // Cobrança sofreu uma alteração de vencimento ou valor ou foi descontada/acrescida
    /**
     * This event arrives before the balance is credited. Code that needs the funds in the account
     * should act on PAYMENT_RECEIVED, not on this one.
     */
    public static final String PAYMENT_CONFIRMED = "PAYMENT_CONFIRMED"; // A cobrança foi paga, mas ainda não teve seu saldo creditado na conta.
    public static final String PAYMENT_OVERDUE = "PAYMENT_OVERDUE"; // Um boleto ou cartão foi vencido pelo fato de que o seu vencimento expirou
    public static final String PAYMENT_RESTORED = "PAYMENT_RESTORED"; // Uma cobrança cancelada foi restaurada (reativada)
    public static final String PAYMENT_DELETED = "PAYMENT_DELETED"; // Cobrança cancelada
    public static final String PAYMENT_RECEIVED = "PAYMENT_RECEIVED"; // A cobrança foi confirmada (saldo em sua conta)
    public static final String PAYMENT_REFUNDED = "PAYMENT_REFUNDED"; // A cobrança foi estornada e o valor retornado ao seu cliente
    public static final String PAYMENT_RECEIVED_IN_CASH_UNDONE = "PAYMENT_RECEIVED_IN_CASH_UNDONE"; // A confirmação manual da cobrança foi desfeita
    public static final String PAYMENT_CHARGEBACK_REQUESTED = "PAYMENT_CHARGEBACK_REQUESTED"; // O cliente solicitou um chargeBack junto a operadora do cartão
    public static final String PAYMENT_CHARGEBACK_DISPUTE = "PAYMENT_CHARGEBACK_DISPUTE"; // O cartão sofreu um chargeBack porém o mesmo já foi analisado e existe a contestação por parte do lojista, uma nova análise está sendo realizada
    public static final String PAYMENT_AWAITING_CHARGEBACK_REVERSAL = "PAYMENT_AWAITING_CHARGEBACK_REVERSAL"; // Após o fim de uma análise de chargeBack, o lojista foi vencedor e a cobrança está aguardando estorno pela operadora
    /**
     * The two dunning events carry the same description, so only the constant names tell them
     * apart.
     */
    public static final String PAYMENT_DUNNING_RECEIVED = "PAYMENT_DUNNING_RECEIVED"; // Eventos relacionados a negativação de um boleto
    public static final String PAYMENT_DUNNING_REQUESTED = "PAYMENT_DUNNING_REQUESTED"; // Eventos relacionados a negativação de um boleto
    /**
     * The two VIEWED events report access only and say nothing about payment state.
     */
    public static final String PAYMENT_BANK_SLIP_VIEWED = "PAYMENT_BANK_SLIP_VIEWED"; // Alguém visualizou o boleto da cobrança
    public static final String PAYMENT_CHECKOUT_VIEWED = "PAYMENT_CHECKOUT_VIEWED"; // Alguém visualizou o link de fatura da cobrança
}
