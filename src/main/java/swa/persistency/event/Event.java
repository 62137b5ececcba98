/*
 * One entry of @Events: the DAOEvent class to call and the write it runs on.
 */
package swa.persistency.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Event {

	Class<? extends DAOEvent> eventClass();

	EventType eventType();
}
