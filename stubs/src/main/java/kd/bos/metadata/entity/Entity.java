// Stand-in for the platform's designer entity: its table and the items it holds.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class Entity extends EntityItem<Object> {
	private final List<EntityItem<?>> items = new ArrayList<>();
	private String tableName;

	public List<EntityItem<?>> getItems() {
		return items;
	}

	public void addItem(EntityItem<?> item) {
		items.add(item);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/** Registers the properties of the entity's items. */
	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		for (EntityItem<?> item : items) {
			item.registerProperty(dt);
		}
		return null;
	}
}
