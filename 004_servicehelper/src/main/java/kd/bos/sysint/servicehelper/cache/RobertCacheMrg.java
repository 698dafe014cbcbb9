/*
 * Wraps one distributed cache region with static helpers that put, read and remove string values
 * grouped by type. The access-token type includes the current tenant's account id. A fixed marker
 * value, stored by loaded, can be told apart from real data by isData and isLoaded.
 */
package kd.bos.sysint.servicehelper.cache;

import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.CacheKeyUtil;

public class RobertCacheMrg {
    private static final String BS_ROBERT_REGION = "ROBERT";
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(BS_ROBERT_REGION);
    private static final String BS_ROBERT = "BS_ROBERT_";
    public static final String DATA_ACCESS_TOKEN = (BS_ROBERT + "ACCESS_TOKEN");
    public static final String LOADED = "DATA_LOADED";

    /**
     * Throws a RuntimeException with a localized message when the account id is null or empty, so
     * tenant-scoped types never lack a tenant.
     */
    private static String getAcctId() {
        String acctId = CacheKeyUtil.getAcctId();
        if ((acctId == null) || (acctId.length() == 0)) {
            throw new RuntimeException(ResManager.loadKDString("当前租户为空.", "RobertCacheMrg_0", "bos-sysinteg-servicehelper", new Object[0]));
        }
        return acctId;
    }

    /**
     * For account 100 this gives BS_ROBERT_ACCESS_TOKEN_100.
     */
    public static String getType4AccessToken() {
        return DATA_ACCESS_TOKEN + "_" + getAcctId();
    }

    /**
     * Removes only the current tenant's access-token type, leaving other types in the region.
     */
    public static void clearAllCache() {
        cache.removeType(getType4AccessToken());
    }

    public static void clearCache(String type) {
        cache.removeType(type);
    }

    public static void clearCache(String type, String key) {
        cache.remove(type, key);
    }



    /**
     * Reads every entry of the type and removes each key that starts with keyPrefix, one at a
     * time. A null or empty result does nothing.
     */
    public static void clearCacheWithPrefix(String type,String keyPrefix) {
        Map<String,String> kvs= cache.getAll(type);
        if(kvs!=null&&kvs.size()>0) {
            for(String key:kvs.keySet()) {
                if(key.startsWith(keyPrefix)) {
                    cache.remove(type, key);
                }
            }
        }
    }

    public static String getCache(String type, String key)
    {
        return (String)cache.get(type, key);
    }


    public static void putCache(String type, String key, String data)
    {
        cache.put(type, key, data);
    }

    public static void putCache(String type, Map<String, String> values)
    {
        cache.put(type, values);
    }

    public static Map<String, String> getCache(String type)
    {
        return cache.getAll(type);
    }


    public static void loaded(String type, String key) {
        cache.put(type, key, LOADED);
    }

    /**
     * True only for real data, meaning a value that is non-empty and not the marker. isLoaded also
     * accepts the marker.
     */
    public static boolean isData(String value) {
        return (value != null) && (value.length() != 0) && (!value.equals(LOADED));
    }

    public static boolean isLoaded(String value) {
        return (value != null) && (value.length() != 0);
    }
}
