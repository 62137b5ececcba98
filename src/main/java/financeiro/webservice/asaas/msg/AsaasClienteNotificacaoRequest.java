/*
 * Serializable set of notification switches: a master enabled flag, e-mail and SMS switches for
 * the provider, e-mail, SMS, phone call and WhatsApp switches for the customer, and a day offset
 * for scheduling. Every switch is a primitive boolean, so a new instance starts with all of them
 * false until a setter is called.
 */
package financeiro.webservice.asaas.msg;

import java.io.Serializable;

public class AsaasClienteNotificacaoRequest implements Serializable {

    private boolean enabled;

    /**
     * The switches come in provider and customer groups, and only the customer group has phone
     * call and WhatsApp.
     */
    private boolean emailEnabledForProvider;
    
    private boolean smsEnabledForProvider;

    private boolean emailEnabledForCustomer;

    private boolean smsEnabledForCustomer;

    private boolean phoneCallEnabledForCustomer;

    private boolean whatsappEnabledForCustomer;
    
    /**
     * Boxed Integer, so unlike the switches it stays null when never set, and a caller unboxing it
     * into int must handle that null first.
     */
    private Integer scheduleOffset; // Número de dias para enviar a mensagem de vencimento

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEmailEnabledForProvider() {
        return emailEnabledForProvider;
    }

    public void setEmailEnabledForProvider(boolean emailEnabledForProvider) {
        this.emailEnabledForProvider = emailEnabledForProvider;
    }

    public boolean isSmsEnabledForProvider() {
        return smsEnabledForProvider;
    }

    public void setSmsEnabledForProvider(boolean smsEnabledForProvider) {
        this.smsEnabledForProvider = smsEnabledForProvider;
    }

    public boolean isEmailEnabledForCustomer() {
        return emailEnabledForCustomer;
    }

    public void setEmailEnabledForCustomer(boolean emailEnabledForCustomer) {
        this.emailEnabledForCustomer = emailEnabledForCustomer;
    }

    public boolean isSmsEnabledForCustomer() {
        return smsEnabledForCustomer;
    }

    public void setSmsEnabledForCustomer(boolean smsEnabledForCustomer) {
        this.smsEnabledForCustomer = smsEnabledForCustomer;
    }

    public boolean isPhoneCallEnabledForCustomer() {
        return phoneCallEnabledForCustomer;
    }

    public void setPhoneCallEnabledForCustomer(boolean phoneCallEnabledForCustomer) {
        this.phoneCallEnabledForCustomer = phoneCallEnabledForCustomer;
    }

    public boolean isWhatsappEnabledForCustomer() {
        return whatsappEnabledForCustomer;
    }

    public void setWhatsappEnabledForCustomer(boolean whatsappEnabledForCustomer) {
        this.whatsappEnabledForCustomer = whatsappEnabledForCustomer;
    }

	public Integer getScheduleOffset() {
		return scheduleOffset;
	}

	public void setScheduleOffset(Integer scheduleOffset) {
		this.scheduleOffset = scheduleOffset;
	}
}
