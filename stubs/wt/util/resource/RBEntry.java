/*
 * Stand-in for the host server's resource entry annotation, written for this project: the text
 * of a bundle key.
 */
package wt.util.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RBEntry {
	String value();
}
