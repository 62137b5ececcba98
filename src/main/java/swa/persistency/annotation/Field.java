package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Column of a bean's getter. Without a value the column is the property name
 * written in snake case (idCentroCusto -> id_centro_custo).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Field {

	String value() default "";

	boolean isPrimaryKey() default false;

	boolean isAutoIncrement() default false;

	MatchMode matchMode() default MatchMode.DEFAULT;

	boolean updatable() default true;
}
