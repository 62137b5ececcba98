package base.docs.beans;

/**
 * Values known only when an operation runs, handed on to what it calls: the address of the
 * user who asked for it.
 */
public class DefaultRuntimeExtraParameter {

	private String userIpAddress;

	public String getUserIpAddress() {
		return userIpAddress;
	}

	public void setUserIpAddress(String userIpAddress) {
		this.userIpAddress = userIpAddress;
	}
}
