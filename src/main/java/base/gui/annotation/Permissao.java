package base.gui.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Permission key of a screen ("FORM") or an action ("ACTION"). A screen whose key the session
 * user's group lacks is refused by GuiSecurity.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Permissao {

	String value();

	String type() default "ACTION";
}
