// Stand-in for the platform's QFilter: one condition on a property, turned into parameterized SQL.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * Holds a single condition and offers no and/or combining, unlike the platform's QFilter, which
 * chains conditions.
 */
public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	/** The column of a property; a reference's id ("datatype.id") is the reference column. */
	public static String column(DynamicObjectType type, String name) {
		String found = name.toLowerCase().endsWith(".id") ? name.substring(0, name.length() - 3) : name;
		DynamicProperty p = type.getProperty(found);
		if (p == null) {
			throw new IllegalArgumentException("No property " + name + " in " + type.getName());
		}
		return p.getAlias();
	}

	/** A DynamicObject stands for its primary key. */
	public static Object sqlValue(Object value) {
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}

	public String toSql(DynamicObjectType type, List<Object> params) {
		String column = column(type, property);
		if (cp.endsWith("in")) {
			Collection<?> values = value instanceof Collection ? (Collection<?>) value
					: value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
			if (values.isEmpty()) {
				return "in".equals(cp) ? "1=0" : "1=1";
			}
			List<String> marks = new ArrayList<>();
			for (Object v : values) {
				marks.add("?");
				params.add(sqlValue(v));
			}
			return column + " " + cp + " (" + String.join(",", marks) + ")";
		}
		params.add(sqlValue(value));
		return column + " " + cp + " ?";
	}
}
