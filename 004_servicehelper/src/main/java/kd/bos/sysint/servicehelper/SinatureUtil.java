/*
 * Joins a sorted map's values into one string and runs it, with an access token, through
 * reflectively loaded encrypt or decrypt methods. Both public methods fall back to the joined
 * string when the reflective call fails or returns null.
 */
package kd.bos.sysint.servicehelper;

import java.lang.reflect.Method;
import java.util.SortedMap;

import kd.bos.login.utils.BeanUtils;

public class SinatureUtil {

    /**
     * Two characters, a backslash and n, not a newline.
     */
    private static final String SPLIT_STR = "\\n";

    public static String aesSign(SortedMap<Object,Object> sortedMap,String accessToken) {

        String key = paddingKey(sortedMap);

        try {
            Class<?> cls = (Class<?>) BeanUtils.getBean("kd.bos.sysint.servicehelper.AESUtilsEncrypterImpl");
            Method method = cls.getMethod("encrypt", String.class, String.class);
            // Invoked on a new instance, with the token first and the joined string second.
            Object data = method.invoke(cls.newInstance(), accessToken,key);
            return (data == null ? key : data.toString());
        } catch (Exception e) {
            // fall back to the plain key
        }

        return key;
    }

    public static String aesUnSign(SortedMap<Object,Object> sortedMap,String accessToken) {

        String key = paddingKey(sortedMap);

        try {
            Class<?> cls = (Class<?>) BeanUtils.getBean("kd.bos.sysint.servicehelper.AESUtilsEncrypterImpl");
            Method method = cls.getMethod("decrypt", String.class, String.class);
            Object data = method.invoke(cls.newInstance(), accessToken,key);
            return (data == null ? key : data.toString());
        }catch (Exception e) {
            // fall back to the plain key
        }

        return key;
    }

    private static String paddingKey(SortedMap<Object, Object> sortedMap) {
        StringBuilder params = new StringBuilder();
        sortedMap.keySet().forEach(item->{
            params.append(sortedMap.get(item)+SPLIT_STR);
        });
        // Drops the trailing separator, so the values 1 and 2 give 1\n2. An empty map makes
        // substring throw.
        return params.substring(0,params.lastIndexOf(SPLIT_STR));
    }
}
