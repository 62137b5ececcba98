package swa.persistency.annotation.validate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * query: the part after "select 1 from", with :property and :pk placeholders.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ValidateItem {

	String query();

	String message();
}
