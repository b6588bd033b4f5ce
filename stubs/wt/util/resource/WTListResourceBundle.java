/*
 * Stand-in for the host server's resource bundle base class, written for this project: a
 * ListResourceBundle whose entries are the @RBEntry texts on the subclass's public static String
 * fields, each under the field's value.
 */
package wt.util.resource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ListResourceBundle;

public class WTListResourceBundle extends ListResourceBundle {

	protected Object[][] getContents() {
		List<Object[]> contents = new ArrayList<Object[]>();
		for (Field field : getClass().getFields()) {
			RBEntry entry = field.getAnnotation(RBEntry.class);
			if (entry != null && Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				try {
					contents.add(new Object[] { field.get(null), entry.value() });
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return contents.toArray(new Object[0][]);
	}
}
