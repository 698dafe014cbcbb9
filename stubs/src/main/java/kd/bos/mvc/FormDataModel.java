// Stand-in for the platform's form data model: one DynamicObject of the form's entity, and the
// rows of the form's entries.
package kd.bos.mvc;

import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.ORM;

public class FormDataModel implements IDataModel {
	private final DynamicObjectType type;
	private final Map<String, DynamicObjectType> entryTypes = new HashMap<>();
	private final Map<String, DynamicObjectCollection> entries = new HashMap<>();
	private DynamicObject data;

	/** entries: each entry's key with the names of its fields. */
	public FormDataModel(DynamicObjectType type, JSONObject entries) {
		this.type = type;
		this.data = new DynamicObject(type);
		type.getProperties().stream().filter(p -> p.getDefaultValue() != null).forEach(p -> data.set(p.getName(), p.getDefaultValue()));
		if (entries != null) {
			entries.forEach((key, fields) -> {
				DynamicObjectType entryType = new DynamicObjectType(key, null);
				for (Object field : (List<?>) fields) {
					entryType.addProperty(new DynamicProperty((String) field, (String) field, null), false);
				}
				entryTypes.put(key, entryType);
				this.entries.put(key, new DynamicObjectCollection());
			});
		}
	}

	void load(Object pk) {
		data = ORM.create().getById(type.getName(), pk);
	}

	void listen(PropertyChangeListener listener) {
		data.addPropertyChangeListener(listener);
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DynamicObject getDataEntity() {
		return data;
	}

	public Object getValue(String key) {
		return data.get(key);
	}

	public void setValue(String key, Object value) {
		data.set(key, value);
	}

	/** Sets a field of the entry row that holds it. */
	public void setValue(String key, Object value, int rowIndex) {
		// Only the main data has a change listener, so setting an entry value here fires no
		// propertyChanged for the plug-ins, unlike the platform's model.
		entryTypes.forEach((entry, entryType) -> {
			if (entryType.getProperty(key) != null) {
				entries.get(entry).get(rowIndex).set(key, value);
			}
		});
	}

	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return entries.get(entryKey);
	}

	public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
		DynamicObjectCollection rows = entries.get(entryKey);
		int[] indexes = new int[rowCount];
		for (int i = 0; i < rowCount; i++) {
			indexes[i] = rows.size();
			rows.add(new DynamicObject(entryTypes.get(entryKey)));
		}
		return indexes;
	}
}
