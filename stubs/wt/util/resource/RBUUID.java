/*
 * Stand-in for the host server's resource bundle id annotation, written for this project.
 */
package wt.util.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RBUUID {
	String value();
}
