// Stand-in for the platform's DynamicProperty: a property of an entity, kept in a table column.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
	private String name;
	private String alias;
	private String refEntity;
	private Object defaultValue;

	public DynamicProperty() {
	}

	public DynamicProperty(String name, String alias, String refEntity) {
		this.name = name;
		this.alias = alias;
		this.refEntity = refEntity;
	}

	public String getName() {
		return name;
	}

	/** A property of a designed form keeps its value under its name. */
	public void setName(String name) {
		this.name = name;
		this.alias = name;
	}

	/** The column that holds the property. */
	public String getAlias() {
		return alias;
	}

	/** The entity a reference property loads, or null for a plain value. */
	public String getRefEntity() {
		return refEntity;
	}

	/** The value a new record starts with: 0 for a number column, else null. */
	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}
}
