// Stand-in for the platform's kd.bos.dataentity.utils.StringUtils.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isNotEmpty(String value) {
		return value != null && !value.isEmpty();
	}

	public static boolean isBlank(String value) {
		return value == null || value.isBlank();
	}

	public static boolean isNotBlank(Object value) {
		return value != null && !value.toString().isBlank();
	}
}
