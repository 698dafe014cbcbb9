// Stand-in for the platform's app registry service: the apps of T_BOS_DEVPORTAL_BIZAPP.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BizAppServiceHelp {
	private static final String BIZ_APP = "bos_devportal_bizapp";

	public static DynamicObjectCollection getAllBizApps() {
		return ORM.create().getByFilter(BIZ_APP, null);
	}

	public static DynamicObjectCollection getAllBizAppsByCloudID(String cloudId) {
		return ORM.create().getByFilter(BIZ_APP, new QFilter[] { new QFilter("bizcloud", "=", cloudId) });
	}
}
