// Stand-in for the platform's permission service: the apps a user may use, from T_PERM_USERAPP.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelper {
	public static List<String> getUserBizApps(Long userId) {
		return DB.query(DBRoute.basedata, "SELECT FAPPID FROM T_PERM_USERAPP WHERE FUSERID = ?", new Object[] { userId }, rs -> {
			List<String> apps = new ArrayList<>();
			while (rs.next()) {
				apps.add(rs.getString(1));
			}
			return apps;
		});
	}
}
