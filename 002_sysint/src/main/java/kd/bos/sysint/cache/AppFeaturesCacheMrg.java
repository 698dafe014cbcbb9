/*
 * Wraps one shared distributed cache named APP_FEATURES and appends "_" plus the current tenant id
 * to every type, so tenants never share entries. The DATA_LOADED marker records a key that was
 * looked up with nothing to store. isData and isLoaded tell the marker apart from real data.
 */
package kd.bos.sysint.cache;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.exception.KDBizException;

/**
 * Distributed cache for app features, with types scoped to the current tenant.
 */
public class AppFeaturesCacheMrg {

    private static final String APP_FEATURES = "APP_FEATURES";

    private AppFeaturesCacheMrg() {
    }

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(APP_FEATURES);

    private static final String ALL_APP_FEATURES = "ALL_APP_FEATURES";
    private static final String USER_APP_FEATURES = "USER_APP_FEATURES";

    public static final String DATA_LOADED = "DATA_LOADED";

    /**
     * Throws KDBizException when no tenant id is set, so every method below fails without a
     * tenant.
     */
    private static String getAcctId() {
        String acctId = CacheKeyUtil.getAcctId();
        if (acctId == null || acctId.length() == 0) {
            throw new KDBizException(ResManager.loadKDString("当前租户为空.", "AppFeaturesCacheMrg_0", "bos-sysinteg-business"));
        }
        return acctId;
    }

    /**
     * The getters here append the suffix again, so with tenant t1 a type from this method is
     * stored as ALL_APP_FEATURES_t1_t1. AppFeaturesCache reads and writes through the same path,
     * so its keys match.
     */
    public static String getType4AllAppFeatures() {
        return ALL_APP_FEATURES + "_" + getAcctId();
    }

    public static String getType4UserAppFeatures() {
        return USER_APP_FEATURES + "_" + getAcctId();
    }

    public static void clearAllCache() {
    }

    public static void clearCache(String type) {
        type = type + "_" + getAcctId();
        cache.removeType(type);
    }

    public static void clearCache(String type, String key) {
        type = type + "_" + getAcctId();
        cache.remove(type, key);
    }

    /**
     * Loads every entry of the type to find matching keys, then removes them one at a time. An
     * empty prefix matches every key.
     */
    public static void clearCacheWithPrefix(String type, String keyPrefix) {
        type = type + "_" + getAcctId();
        Map<String, String> kvs = cache.getAll(type);
        if (kvs != null && kvs.size() > 0) {
            for (String key : kvs.keySet()) {
                if (key.startsWith(keyPrefix)) {
                    cache.remove(type, key);
                }
            }
        }
    }

    public static String getCache(final String type, final String key) {
        return (String) cache.get(type + "_" + getAcctId(), key);
    }

    public static void putCache(final String type, final String key, final String value) {
        cache.put(type + "_" + getAcctId(), key, value);
    }

    public static void putCache(final String type, final Map<String, String> values) {
        cache.put(type + "_" + getAcctId(), values);
    }

    public static Map<String, String> getCache(final String type) {
        return cache.getAll(type + "_" + getAcctId());
    }

    public static void loaded(final String type, final String key) {
        cache.put(type + "_" + getAcctId(), key, DATA_LOADED);
    }

    /**
     * True only for a non-empty value other than the DATA_LOADED marker.
     */
    public static boolean isData(String value) {
        if (value == null || value.length() == 0) {
            return false;
        }

        return (!value.equals(DATA_LOADED));
    }

    /**
     * True for any non-empty value, the marker included.
     */
    public static boolean isLoaded(String value) {
        if (value == null || value.length() == 0) {
            return false;
        }

        return true;
    }

}
