// Stand-in for the platform's DefaultValueAttribute: the default of a metadata property.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValueAttribute {
	String value();
}
