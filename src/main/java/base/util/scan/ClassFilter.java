package base.util.scan;

/**
 * Chooses the classes a {@link ClassScan} keeps.
 */
public interface ClassFilter {

	public boolean accept(Class<?> clazz);
}
