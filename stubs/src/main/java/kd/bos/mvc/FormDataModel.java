// Stand-in for the platform's form data model: one DynamicObject of the form's entity.
package kd.bos.mvc;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.ORM;

public class FormDataModel implements IDataModel {
	private final DynamicObjectType type;
	private DynamicObject data;

	public FormDataModel(DynamicObjectType type) {
		this.type = type;
		this.data = new DynamicObject(type);
	}

	void load(Object pk) {
		data = ORM.create().getById(type.getName(), pk);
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
}
