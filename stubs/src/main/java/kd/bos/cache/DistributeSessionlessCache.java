// Stand-in for the platform's distributed sessionless cache: one in-memory map per type, and keys
// outside any type that expire.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	private final Map<String, Map<String, String>> types = new ConcurrentHashMap<>();
	private final Map<String, String> values = new ConcurrentHashMap<>();
	private final Map<String, Long> expiries = new ConcurrentHashMap<>();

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

	/**
	 * An expired key only reads as null here and stays in the maps, whereas the platform's
	 * distributed cache drops the key when it expires.
	 */
	public Object get(String key) {
		Long expiry = expiries.get(key);
		return expiry == null || expiry > System.currentTimeMillis() ? values.get(key) : null;
	}

	/** Puts a value that expires after timeout seconds. */
	public void put(String key, String value, int timeout) {
		values.put(key, value);
		expiries.put(key, System.currentTimeMillis() + timeout * 1000L);
	}
}
