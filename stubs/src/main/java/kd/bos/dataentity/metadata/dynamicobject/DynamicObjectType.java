// Stand-in for the platform's DynamicObjectType: an entity, its table (alias) and its properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
	private final String name;
	private final String alias;
	private final List<DynamicProperty> properties = new ArrayList<>();
	private DynamicProperty primaryKey;

	public DynamicObjectType(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * Every type here gives the route key basedata, whereas the platform gives the route
	 * configured for the entity.
	 */
	public String getDBRouteKey() {
		return "basedata";
	}

	public List<DynamicProperty> getProperties() {
		return properties;
	}

	public void addProperty(DynamicProperty property, boolean primaryKey) {
		properties.add(property);
		if (primaryKey) {
			this.primaryKey = property;
		}
	}

	public DynamicProperty getPrimaryKey() {
		return primaryKey;
	}

	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		properties.forEach(p -> fields.put(p.getName(), p));
		return fields;
	}

	/** Finds a property by its name or its column, in any case. */
	public DynamicProperty getProperty(String name) {
		for (DynamicProperty p : properties) {
			if (p.getName().equalsIgnoreCase(name) || p.getAlias().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}
}
