// Stand-in for the platform's Row: one row of a DataSet, its columns found by label in any case.
package kd.bos.algo;

import java.util.Map;
import java.util.TreeMap;

public class Row {
	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	Row(Map<String, Object> values) {
		this.values.putAll(values);
	}

	public Object get(String field) {
		return values.get(field);
	}

	public String getString(String field) {
		Object value = values.get(field);
		return value == null ? null : value.toString();
	}

	public Long getLong(String field) {
		Object value = values.get(field);
		return value == null ? null : ((Number) value).longValue();
	}
}
