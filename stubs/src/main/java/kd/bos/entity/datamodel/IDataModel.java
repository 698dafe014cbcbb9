// Stand-in for the platform's IDataModel: the data a form shows.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataModel {
	DynamicObjectType getDataEntityType();

	DynamicObject getDataEntity();

	Object getValue(String key);

	void setValue(String key, Object value);

	void setValue(String key, Object value, int rowIndex);

	DynamicObjectCollection getEntryEntity(String entryKey);

	int[] batchCreateNewEntryRow(String entryKey, int rowCount);
}
