// Stand-in for the platform's distributed sessionless cache: one in-memory map per type.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	private final Map<String, Map<String, String>> types = new ConcurrentHashMap<>();

	private Map<String, String> type(String type) {
		return types.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
	}

	public Object get(String type, String key) {
		return type(type).get(key);
	}

	public Map<String, String> getAll(String type) {
		return new HashMap<>(type(type));
	}

	public void put(String type, String key, String value) {
		type(type).put(key, value);
	}

	public void put(String type, Map<String, String> values) {
		type(type).putAll(values);
	}

	public void remove(String type, String key) {
		type(type).remove(key);
	}

	public void removeType(String type) {
		types.remove(type);
	}
}
