/*
 * Reads and writes external system data through SysIntegCacheMrg. Empty data is stored as the
 * loaded marker, so a key with no data still reads as already fetched.
 */
package kd.bos.sysint.cache;

import kd.bos.orm.util.StringUtils;

/**
 * 系统集成全局公共缓存
 */
public class SysIntegCache {

    private SysIntegCache() {
    }

    public static String getExternalData(String dataTypeNumber, String key) {
        // 从缓存中获取
        return SysIntegCacheMrg.getCache(dataTypeNumber, key);
    }

    public static void updateExternalDataCache(String dataTypeNumber, String key, String externalData) {

        if (StringUtils.isEmpty(externalData)) {
            SysIntegCacheMrg.loaded(dataTypeNumber, key);
        } else {
            SysIntegCacheMrg.putCache(dataTypeNumber, key, externalData);
        }
    }
}
