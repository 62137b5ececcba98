package swa.persistency.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The default select of a bean: select [alias.columns, lookups] from [from] where [where] [group by groupBy].
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QueryDefault {

	String alias() default "";

	String from() default "";

	String where() default "";

	String groupBy() default "";

	boolean allowToFindWithoutUserWhere() default true;
}
