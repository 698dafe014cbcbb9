/*
 * Keeps each app's feature record and each user's "unseen feature" entries in a tenant-scoped
 * distributed cache, stored as JSON strings through AppFeaturesCacheMrg. A feature record is a
 * string map whose updateTime holds epoch milliseconds as text. getUserAppFeatureFlag reads both
 * records, and hasUnseenAppFeature compares their times. The batch writers read every user id from
 * the bos_user table and overwrite all those users' entries in one cache call.
 */
package kd.bos.sysint.cache;

import com.alibaba.fastjson.JSON;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;

public class AppFeaturesCache {

    private static final Log log = LogFactory.getLog(AppFeaturesCache.class);

    private static final String USER_ENTITY_NUMBER = "bos_user";

    private static final String UPDATE_TIME = "updateTime";

    private static final String FLAG = "flag";

    /**
     * Returns null when the app has no cached record. It also returns null when the record has no
     * parsable updateTime or no tenant is set, because every exception is only logged.
     */
    public Date getAppFeatureLastUpdateTime(String appNumber) {

        Date appFeatureLastUpdateTime = null;

        Map<String, String> appFeatrue = null;

        try {

            // 全部特性key
            String allAppFeaturesType = AppFeaturesCacheMrg.getType4AllAppFeatures();

            // 从缓存中获取
            String appFeatrueJson = AppFeaturesCacheMrg.getCache(allAppFeaturesType, appNumber);
            if (StringUtils.isNotEmpty(appFeatrueJson)) {
                appFeatrue = (Map<String, String>) JSON.parse(appFeatrueJson);

                // Long.valueOf on a missing updateTime throws NumberFormatException, which the
                // catch below turns into a null result.
                appFeatureLastUpdateTime = new Date(Long.valueOf(appFeatrue.get(UPDATE_TIME)));
            }

        } catch (Exception e) {
            log.info("获取新特性更新时间异常:" + e.getMessage());
        }

        return appFeatureLastUpdateTime;
    }

    /**
     * Unlike the getter above, exceptions such as a missing tenant reach the caller here.
     */
    public Map<String, String> getAppFeatrue(String appNumber) {

        Map<String, String> appFeatrue = null;

        // 全部特性key
        String allAppFeaturesType = AppFeaturesCacheMrg.getType4AllAppFeatures();

        // 从缓存中获取
        String appFeatrueJson = AppFeaturesCacheMrg.getCache(allAppFeaturesType, appNumber);
        appFeatrue = (Map<String, String>) JSON.parse(appFeatrueJson);

        return appFeatrue;
    }

    /**
     * The map replaces the previous record whole. The readers above need it to carry updateTime as
     * millisecond text.
     */
    public void updateAppFeature(String appNumber, Map<String, String> appFeatrue) {

        // 全部特性key
        String allAppFeaturesType = AppFeaturesCacheMrg.getType4AllAppFeatures();

        // 更新缓存
        AppFeaturesCacheMrg.putCache(allAppFeaturesType, appNumber, JSON.toJSONString(appFeatrue));
    }

    /**
     * Returns true when the user has a feature not yet seen. Any exception, including an
     * updateTime that will not parse, is logged and gives false.
     */
    public Boolean getUserAppFeatureFlag(Long userID, String appNumber) {

        Boolean flag = Boolean.FALSE;

        try {

            // Plain concatenation: user 100 and app "fi" give the key "100fi". The batch writers
            // build keys the same way.
            String key = userID + appNumber;

            // 用户key
            String userAppFeaturesType = AppFeaturesCacheMrg.getType4UserAppFeatures();

            // 从缓存中获取
            String appFeatrueJson = AppFeaturesCacheMrg.getCache(userAppFeaturesType, key);

            // 应用新特性
            Map<String, String> appFeatrue = getAppFeatrue(appNumber);

            // With no feature record for the app there is nothing unseen, so the result is false.
            if (null == appFeatrue) {
                return flag;
            } else {
                flag = hasUnseenAppFeature(flag, appFeatrueJson, appFeatrue);
            }
        } catch (Exception e) {
            log.info("获取用户新特性异常:" + e.getMessage());
        }

        return flag;
    }

    /*
     * 判断用户是否有未查看的新特性
     */
    @SuppressWarnings("unchecked")
    private Boolean hasUnseenAppFeature(Boolean flag, String appFeatrueJson, Map<String, String> appFeatrue) {

        // 新特性更新时间
        Date newTime = new Date(Long.valueOf(appFeatrue.get(UPDATE_TIME)));

        // With no user entry, the result is true. With a stored updateTime, the result is true
        // only if the feature is strictly newer: feature 2000 against user 1500 gives true, but
        // 2000 against 2000 keeps the caller's false.
        if (StringUtils.isNotEmpty(appFeatrueJson)) {

            Map<String, Object> userAppFeatrue = (Map<String, Object>) JSON.parse(appFeatrueJson);

            // String.valueOf turns a missing key into the text "null", hence the extra check
            // below. An entry without updateTime, as the batch updates write, gives its stored
            // flag.
            String updateTimeStr = String.valueOf(userAppFeatrue.get(UPDATE_TIME));
            if (StringUtils.isNotEmpty(updateTimeStr) && !"null".equals(updateTimeStr)) {
                Date oldTime = new Date(Long.valueOf(updateTimeStr));
                if (newTime.after(oldTime)) {
                    flag = Boolean.TRUE;
                }
            } else {
                // Boolean.valueOf gives false for the text "null" and for anything other than
                // "true" in any case.
                flag = Boolean.valueOf(String.valueOf(userAppFeatrue.get(FLAG)));
            }
        } else {
            flag = Boolean.TRUE;
        }
        return flag;
    }

    /**
     * newTime must not be null. Its millisecond value is what hasUnseenAppFeature later compares
     * against.
     */
    public void updateUserAppFeatureFlag(Long userID, String appNumber, Boolean flag, Date newTime) {

        String key = userID + appNumber;

        // 用户key
        String userAppFeaturesType = AppFeaturesCacheMrg.getType4UserAppFeatures();

        // 更新缓存
        Map<String, Object> map = new HashMap<>();
        map.put(FLAG, flag);
        // This is stored as a JSON number rather than text. hasUnseenAppFeature reads it back
        // through String.valueOf, so it still parses.
        map.put(UPDATE_TIME, newTime.getTime());
        AppFeaturesCacheMrg.putCache(userAppFeaturesType, key, JSON.toJSONString(map));
    }

    /**
     * Writes the given flag for every user in the bos_user table. Entries carry no updateTime, so
     * later checks return this stored flag instead of comparing times.
     */
    public void batchUpdateUserAppFeatureFlag(String appNumber, Boolean flag) {

        // 用户key
        String userAppFeaturesType = AppFeaturesCacheMrg.getType4UserAppFeatures();
        List<Long> userIds = getUserIds();
        Map<String, String> allUserAppFeatureMap = new HashMap<>(userIds.size());
        Map<String, String> userAppFeatrue = new HashMap<>();
        // The one map is reused and each pass sets the same flag, so every user gets identical
        // JSON.
        for (Long userID : userIds) {
            String key = userID + appNumber;
            userAppFeatrue.put(FLAG, String.valueOf(flag));
            allUserAppFeatureMap.put(key, JSON.toJSONString(userAppFeatrue));
        }

        // All entries go to the cache in a single call. An empty user table yields an empty map.
        AppFeaturesCacheMrg.putCache(userAppFeaturesType, allUserAppFeatureMap);
    }

    /**
     * 批量更新用户的新特性
     * 
     * @param appNumber
     */
    public void batchUpdateUserAppFeatureFlag(String appNumber) {

        // 用户key
        String userAppFeaturesType = AppFeaturesCacheMrg.getType4UserAppFeatures();
        // Same as the overload above, with the flag fixed at true.
        List<Long> userIds = getUserIds();
        Map<String, String> allUserAppFeatureMap = new HashMap<>(userIds.size());
        Map<String, String> userAppFeatrue = new HashMap<>();
        for (Long userID : userIds) {
            String key = userID + appNumber;
            userAppFeatrue.put(FLAG, String.valueOf(Boolean.TRUE));
            allUserAppFeatureMap.put(key, JSON.toJSONString(userAppFeatrue));
        }

        AppFeaturesCacheMrg.putCache(userAppFeaturesType, allUserAppFeatureMap);
    }

    /**
     * Reads every fid from the table behind the bos_user entity, on that entity's DB route.
     */
    private List<Long> getUserIds() {

        String dataTableName = ORM.create().getDataEntityType(USER_ENTITY_NUMBER).getAlias();
        String dbRouteKey = ORM.create().getDataEntityType(USER_ENTITY_NUMBER).getDBRouteKey();
        DBRoute dbRoute = DBRoute.of(dbRouteKey);
        String sql = "SELECT fid FROM " + dataTableName;

        return DB.query(dbRoute, sql, null, new ResultSetHandler<List<Long>>() {

            @Override
            public List<Long> handle(ResultSet rs) throws SQLException {
                List<Long> list = new ArrayList<Long>();
                while (rs.next()) {
                    // JDBC getLong returns 0 for a SQL NULL fid.
                    list.add(rs.getLong(1));
                }
                return list;
            }
        });
    }
}
