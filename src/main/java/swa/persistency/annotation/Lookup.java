package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read-only column of the default query: selected as columnAlias.column (or column
 * alone when columnAlias is empty) under the name alias.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Lookup {

	String columnAlias() default "";

	String column();

	String alias() default "";

	MatchMode matchMode() default MatchMode.DEFAULT;
}
