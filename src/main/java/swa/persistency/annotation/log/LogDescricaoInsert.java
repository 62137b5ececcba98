package swa.persistency.annotation.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Text of the log line of a insert: the placeholders of message are filled from the row that query (with :pk) finds.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LogDescricaoInsert {

	String message();

	String query();
}
