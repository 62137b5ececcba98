/*
 * Pairs the buyer's IP address with a device identifier. Both are set at construction and can be
 * changed through setters.
 */
package financeiro.webservice.getnet.beans.cartao;

import com.fasterxml.jackson.annotation.JsonAlias;
import unirest.shaded.com.google.gson.annotations.SerializedName;

/**
 * Dispositivo do comprador, para o antifraude.
 */
public class GetnetDevice {

	@SerializedName("ip_address")
	@JsonAlias("ip_address")
	private String ipAddress;
	@SerializedName("device_id")
	@JsonAlias("device_id")
	private String deviceId;

	/**
	 * This is the only constructor. It stores both arguments exactly as given, with no null or
	 * format check.
	 */
	public GetnetDevice(String ipAddress, String deviceId) {
		this.ipAddress = ipAddress;
		this.deviceId = deviceId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
