// Stand-in for the platform's kd.bos.orm.util.StringUtils.
package kd.bos.orm.util;

public class StringUtils {
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}
}
