/*
 * Holds one notification setting of an Asaas customer and turns it back into an update request.
 * build copies enabled, the six channel flags and scheduleOffset into a new
 * AsaasClienteNotificacaoRequest; object, id, customer, event and deleted are not copied. build
 * reads the fields at the moment it is called, so changes made through the setters must come
 * before build to appear in the request.
 */
package financeiro.webservice.asaas.msg;

import java.io.Serializable;

/**
 * Uma notificação (evento e canais) configurada para um cliente do ASAAS.
 */
public class AsaasClienteNotificacaoResponse implements Serializable {

	private String object;
	private String id;
	private String customer;
	private String event;
	/**
	 * scheduleOffset is boxed, so a missing offset stays null and build passes that null on to the
	 * request.
	 */
	private Integer scheduleOffset;
	/**
	 * All flags are primitives and read false until set, so build on a fresh instance gives a
	 * request with enabled and every channel switched off.
	 */
	private boolean enabled;
	private boolean emailEnabledForProvider;
	private boolean smsEnabledForProvider;
	private boolean emailEnabledForCustomer;
	private boolean smsEnabledForCustomer;
	private boolean phoneCallEnabledForCustomer;
	private boolean whatsappEnabledForCustomer;
	/**
	 * deleted is only held here; build leaves it out of the request.
	 */
	private boolean deleted;

	/**
	 * Corpo do POST /v3/notifications/{id} com os canais e o prazo desta notificação.
	 */
	public AsaasClienteNotificacaoRequest build() {
		// Each call makes a new request from copied values, so later setter calls on this object
		// do not change a request that was already built.
		AsaasClienteNotificacaoRequest req = new AsaasClienteNotificacaoRequest();
		req.setEnabled(enabled);
		req.setEmailEnabledForProvider(emailEnabledForProvider);
		req.setSmsEnabledForProvider(smsEnabledForProvider);
		req.setEmailEnabledForCustomer(emailEnabledForCustomer);
		req.setSmsEnabledForCustomer(smsEnabledForCustomer);
		req.setPhoneCallEnabledForCustomer(phoneCallEnabledForCustomer);
		req.setWhatsappEnabledForCustomer(whatsappEnabledForCustomer);
		req.setScheduleOffset(scheduleOffset);
		return req;
	}

	@Override
	public String toString() {
		// Only id, event, scheduleOffset and enabled are printed; customer and the channel flags
		// are left out, so a log line does not show which channels are on.
		return "AsaasClienteNotificacaoResponse [id=" + id + ", event=" + event + ", scheduleOffset=" + scheduleOffset + ", enabled=" + enabled + "]";
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public Integer getScheduleOffset() {
		return scheduleOffset;
	}

	public void setScheduleOffset(Integer scheduleOffset) {
		this.scheduleOffset = scheduleOffset;
	}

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

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
