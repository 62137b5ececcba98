package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table of a bean: its name, the MariaDB sequence that gives its primary key and
 * the columns of the table that the bean never writes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

	String value() default "";

	String generator() default "";

	String[] excludeFields() default {};
}
