package base.util.mail;

/**
 * An e-mail account the system sends from.
 */
public interface IContaEmail {

	public Integer getIdContaEmail();

	/** The sender address. */
	public String getEmail();
}
