package base.beansutils;

/**
 * A screen that another screen tells when its data changed, handing over what changed (or null).
 */
public interface GenericListener {

	public void update(Object obj);
}
