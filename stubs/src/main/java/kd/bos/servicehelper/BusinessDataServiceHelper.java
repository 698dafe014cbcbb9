// Stand-in for the platform's BusinessDataServiceHelper: loads whole records through the ORM.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Each call reads the database, with no cache behind loadSingleFromCache, and loadSingle ignores
 * selectFields and loads every property.
 */
public class BusinessDataServiceHelper {
	public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
		DynamicObjectCollection rows = ORM.load(EntityMetadataCache.getDataEntityType(entityName), filters, null, 1);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
		return ORM.create().getById(entityName, pk);
	}

	public static DynamicObject loadSingle(Object pk, String entityName) {
		return ORM.create().getById(entityName, pk);
	}

	public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
		return loadSingleFromCache(entityName, filters);
	}
}
