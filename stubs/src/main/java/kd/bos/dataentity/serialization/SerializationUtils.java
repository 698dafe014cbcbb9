// Stand-in for the platform's SerializationUtils: JSON through fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
	public static <T> T fromJsonString(String text, Class<T> type) {
		return JSON.parseObject(text, type);
	}

	public static String toJsonString(Object value) {
		return JSON.toJSONString(value);
	}
}
