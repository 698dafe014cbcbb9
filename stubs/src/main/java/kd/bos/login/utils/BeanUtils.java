// Stand-in for the platform's BeanUtils: a bean is the class of that name.
package kd.bos.login.utils;

public class BeanUtils {
	public static Object getBean(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}
}
