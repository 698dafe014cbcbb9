// Stand-in for the platform's SimplePropertyAttribute: marks a metadata property that is stored.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SimplePropertyAttribute {
	String name() default "";
}
