// Stand-in for the platform's DynamicObject: the values of one record of an entity type.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;

public class DynamicObject extends DataEntityBase {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new HashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	private String key(String name) {
		DynamicProperty property = type.getProperty(name);
		return property == null ? name.toLowerCase() : property.getName();
	}

	/** A dotted name reads through reference properties. */
	public Object get(String name) {
		int dot = name.indexOf('.');
		if (dot > 0) {
			DynamicObject ref = getDynamicObject(name.substring(0, dot));
			return ref == null ? null : ref.get(name.substring(dot + 1));
		}
		return values.get(key(name));
	}

	/** A reference set by its key loads the referenced record. */
	public void set(String name, Object value) {
		DynamicProperty property = type.getProperty(name);
		String key = property == null ? name.toLowerCase() : property.getName();
		if (property != null && property.getRefEntity() != null && value != null && !(value instanceof DynamicObject)) {
			value = ORM.create().getById(property.getRefEntity(), value);
		}
		firePropertyChange(key, values.put(key, value), value);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : ((Number) value).longValue();
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public Object getPkValue() {
		DynamicProperty pk = type.getPrimaryKey();
		return pk == null ? null : values.get(pk.getName());
	}

	@Override
	public String toString() {
		return type.getName() + values;
	}
}
