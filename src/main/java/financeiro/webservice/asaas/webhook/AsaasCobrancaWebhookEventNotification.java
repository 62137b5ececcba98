/*
 * Serializable pairing of an event name with the AsaasCobrancaConsultaUnicaResponse payment that
 * the event concerns.
 */
package financeiro.webservice.asaas.webhook;

import financeiro.webservice.asaas.cobranca.AsaasCobrancaConsultaUnicaResponse;

import java.io.Serializable;

/**
 * Objeto de notificação de cobrança, retornado na chamada para o webhook.
 */
public class AsaasCobrancaWebhookEventNotification implements Serializable {

	/**
	 * A plain String that may be null, so compare it with equals against constants such as
	 * AsaasWebhookNotificationEvent.PAYMENT_RECEIVED, with the constant first.
	 */
	private String event;

    private AsaasCobrancaConsultaUnicaResponse payment;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public AsaasCobrancaConsultaUnicaResponse getPayment() {
        return payment;
    }

    public void setPayment(AsaasCobrancaConsultaUnicaResponse payment) {
        this.payment = payment;
    }

	@Override
	public String toString() {
		return "AsaasCobrancaWebhookEventNotification [event=" + event + ", payment=" + payment + "]";
	}
}
