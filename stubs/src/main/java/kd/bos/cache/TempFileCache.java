// Stand-in for the platform's temporary file cache: files kept in memory by URL.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/**
	 * Files stay in this JVM's memory, not on the platform's cache servers.
	 */
	public String saveAsUrl(String name, byte[] data) {
		String url = "tempfile/download.do?configKey=redis.serversForCache&id=tempfile-" + UUID.randomUUID() + "/" + name;
		files.put(url, data);
		return url;
	}

	public InputStream getInputStream(String url) {
		byte[] data = files.get(url);
		return data == null ? null : new ByteArrayInputStream(data);
	}
}
