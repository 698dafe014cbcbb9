package kd.bos.sysint.servicehelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.sysint.cache.AppFeaturesCache;

public class SysIntegrationServiceHelper {
	private static final String BIZ_APP = "bos_devportal_bizapp";

	/**
	 * Refreshes the cached features of every app whose features changed after the time cached for
	 * it (an app with nothing cached counts as older). A user's flag then compares the time the
	 * user saw the app's features with the new time.
	 */
	public static void updateAllAppFeatures() {
		AppFeaturesCache cache = new AppFeaturesCache();
		for (DynamicObject app : QueryServiceHelper.query(BIZ_APP, "number,features,featuretime", null)) {
			Date featureTime = (Date) app.get("featuretime");
			String appNumber = app.getString("number");
			Date cachedTime = cache.getAppFeatureLastUpdateTime(appNumber);
			if (featureTime != null && (cachedTime == null || featureTime.after(cachedTime))) {
				Map<String, String> appFeature = new HashMap<>();
				appFeature.put("appNumber", appNumber);
				appFeature.put("features", app.getString("features"));
				appFeature.put("updateTime", String.valueOf(featureTime.getTime()));
				cache.updateAppFeature(appNumber, appFeature);
			}
		}
	}
}
