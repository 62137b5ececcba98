/*
 * The six points around an insert, update or delete at which a listener can run.
 */
package swa.persistency.event;

public enum EventType {
	BEFORE_INSERT, AFTER_INSERT, BEFORE_UPDATE, AFTER_UPDATE, BEFORE_DELETE, AFTER_DELETE
}
