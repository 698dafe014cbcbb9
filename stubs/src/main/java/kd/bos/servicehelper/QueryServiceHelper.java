// Stand-in for the platform's QueryServiceHelper: queries records through the ORM.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	/**
	 * selectFields is ignored and every property loads, unlike the platform's query.
	 */
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return ORM.load(EntityMetadataCache.getDataEntityType(entityName), filters, null, 0);
	}

	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		return BusinessDataServiceHelper.loadSingleFromCache(entityName, filters);
	}
}
