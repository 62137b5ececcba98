package jdaap.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a screen field to the bean property named by value. The screen creates the field's
 * component when it is still null, copies between it and the property, keeps it enabled
 * (alwaysEnable) or disabled (alwaysDisable) whatever the screen's state, and refuses it empty
 * when messageValidate is given, showing that message. A Combo with enumClass lists that enum's
 * constants, labelled by their enumField.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Component {
	String value() default "";
	String messageValidate() default "";
	boolean alwaysEnable() default false;
	boolean alwaysDisable() default false;
	boolean isObrigatorio() default false;
	Class<?> enumClass() default Void.class;
	String enumField() default "";
	/** For a report parameter from a date field: the pattern the date is passed as text in. */
	String dateFormatForJasperParam() default "";
}
