package swa.persistency;

/**
 * A persistent bean.
 */
public interface Entity {
}
