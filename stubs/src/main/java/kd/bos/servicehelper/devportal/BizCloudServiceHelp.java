// Stand-in for the platform's cloud registry service: the clouds of T_BOS_DEVPORTAL_BIZCLOUD.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;

public class BizCloudServiceHelp {
	public static DynamicObjectCollection getAllBizClouds() {
		return ORM.create().getByFilter("bos_devportal_bizcloud", null);
	}

	public static DynamicObject getBizCloudByAppID(String appId) {
		DynamicObject app = ORM.create().getById("bos_devportal_bizapp", appId);
		return app == null ? null : app.getDynamicObject("bizcloud");
	}
}
