/*
 * Lists the Event entries of a bean class, kept at runtime so they can be read by reflection.
 */
package swa.persistency.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The listeners of a bean's writes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Events {

	Event[] events();
}
