// Stand-in for the platform's CacheFactory: hands out the in-memory caches, one per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
	private static final CacheFactory COMMON = new CacheFactory();
	private final TempFileCache tempFileCache = new TempFileCache();
	private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

	public static CacheFactory getCommonCacheFactory() {
		return COMMON;
	}

	public DistributeSessionlessCache getDistributeSessionlessCache() {
		return getDistributeSessionlessCache("default");
	}

	/**
	 * Each region here is a plain map in this JVM's memory, unlike the platform's distributed
	 * cache, which servers share.
	 */
	public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
		return regions.computeIfAbsent(region, r -> new DistributeSessionlessCache());
	}

	public TempFileCache getTempFileCache() {
		return tempFileCache;
	}
}
