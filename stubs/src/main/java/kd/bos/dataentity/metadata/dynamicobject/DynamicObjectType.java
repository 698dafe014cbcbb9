// Stand-in for the platform's DynamicObjectType: an entity, its table (alias) and its properties.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;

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
