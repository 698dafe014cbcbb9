/*
 * Provides static wrappers that reach name-formatting and form-metadata helpers by reflection.
 * Each call loads the target class by its fully qualified name, finds a static method by exact
 * name and parameter types, invokes it with a null receiver and casts the result. On any exception
 * it logs the class and method names and returns a fallback: an empty string, null, or an empty
 * set. Apart from constants the wrappers share no state, and they can be called in any order.
 */
package kd.bos.ext.utils;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;

public class NameControlUtil {
    private static final Log LOGGER = LogFactory.getLog(NameControlUtil.class);
    private static final String NAME_UTIL_PATH = "kd.bos.name.util.NameUtil";
    private static final String GET_I18N_NAME_FORMAT = "getNameFormatStr";
    private static final String GET_DEFAULT_NAME_STYLE_ID = "getCountryDefaultNameStyleId";
    private static final String GET_NAME_STYLE_ID_BY_COUNTRY_ID = "getCountryNameTextStyles";
    private static final String GET_NAME_STYLE_CONFIG = "getNameStyleConfig";


    /**
     * 获取国际化姓名
     * @param configFormatId  配置中心格式id
     * @param dataEntity   当前单据数据
     */
    public static String getNameFormatStr(Long configFormatId, Map<String, String> dataEntity) {
        // Fallback returned when the class is absent, the method isn't found or the invocation
        // throws.
        String result = "";

        try {
            // 利用反射调用
            Class<?> clazz = Class.forName(NAME_UTIL_PATH);
            // getDeclaredMethod matches the exact parameter types Long and Map. A target declared
            // with primitive long or a narrower map type is not found and falls into the catch.
            Method method = clazz.getDeclaredMethod(GET_I18N_NAME_FORMAT, Long.class,Map.class);
            // The null receiver only works for a static target; for an instance method invoke
            // throws and "" is returned.
            result = (String) method.invoke(null, configFormatId,dataEntity);
        } catch (Exception e) {
            LOGGER.error(String.format("反射调用方法出错,检查如下路径是否存在：class:%s, method:%s", NAME_UTIL_PATH, GET_I18N_NAME_FORMAT), e);
        }
        return result;
    }

    /**
     * 获取国家默认的国际姓名配置
     *@param countryId  国家id
     */
    public static Long getCountryDefaultNameStyleId(Long countryId) {
        // Callers receive null on failure and must check for it.
        Long result = null;
        try {
            // 利用反射调用
            Class<?> clazz = Class.forName(NAME_UTIL_PATH);
            Method method = clazz.getDeclaredMethod(GET_DEFAULT_NAME_STYLE_ID, Long.class);
            result = (Long) method.invoke(null,countryId);
        } catch (Exception e) {
            LOGGER.error(String.format("反射调用方法出错,检查如下路径是否存在：class:%s, method:%s", NAME_UTIL_PATH, GET_DEFAULT_NAME_STYLE_ID), e);
        }
        return result;
    }


    /**
     * 获取国际姓名配置
     *@param nameStyleId  姓名格式id
     */
    public static List<Map<String, Object>> getNameStyleConfig(Long nameStyleId) {
        List<Map<String, Object>> nameConfigStructList = null;
        try {
            // 利用反射调用
            Class<?> clazz = Class.forName(NAME_UTIL_PATH);
            Method method = clazz.getDeclaredMethod(GET_NAME_STYLE_CONFIG, Long.class,Map.class);
            // The target takes a Map as its second argument, so an empty map is supplied. If the
            // return value is not a List, the cast throws inside the try and null is returned.
            nameConfigStructList = (List<Map<String, Object>>) method.invoke(null,nameStyleId,Collections.EMPTY_MAP);
        } catch (Exception e) {
            LOGGER.error(String.format("反射调用方法出错,检查如下路径是否存在：class:%s, method:%s", NAME_UTIL_PATH, GET_NAME_STYLE_CONFIG), e);
        }
        return nameConfigStructList;
    }


    /**
     * 获取国家下的姓名配置
     *@param countryId  国家id
     */
    public static Set<Long> getCountryNameTextStyles(Long countryId) {
        // Failure yields an empty immutable set, so callers can iterate without a null check
        // unless the target itself returns null.
        Set<Long> result = Collections.emptySet();
        try {
            // 利用反射调用
            Class<?> clazz = Class.forName(NAME_UTIL_PATH);
            Method method = clazz.getDeclaredMethod(GET_NAME_STYLE_ID_BY_COUNTRY_ID, Long.class);
            result = (Set<Long>) method.invoke(null,countryId);
        } catch (Exception e) {
            LOGGER.error(String.format("反射调用方法出错,检查如下路径是否存在：class:%s, method:%s", NAME_UTIL_PATH, GET_NAME_STYLE_ID_BY_COUNTRY_ID), e);
        }
        return result;
    }

    /**
     * Second reflection target, used only by controlApToMap.
     */
    private static final String FORM_METADATA_UTIL ="kd.bos.designer.dao.FormMetadataUtil";
    private static final String CONTROL_AP_TO_MAP ="controlApToMap";
    /**
     *  获取控件Map
     */
    public static Map<String,Object> controlApToMap(String modelType,ControlAp<?> ctlAp ){
        Map<String,Object> result = null;
        try {
            // 利用反射调用
            Class<?> clazz = Class.forName(FORM_METADATA_UTIL);
            // The erased ControlAp.class matches the generic parameter of the target method.
            Method method = clazz.getDeclaredMethod(CONTROL_AP_TO_MAP,String.class,ControlAp.class);
            result = (Map<String,Object>) method.invoke(null,modelType,ctlAp);
        } catch (Exception e) {
            LOGGER.error(String.format("反射调用方法出错,检查如下路径是否存在：class:%s, method:%s", FORM_METADATA_UTIL, CONTROL_AP_TO_MAP), e);
        }
        return result;
    }

}
