// Stand-in for the platform's designer entity item: an entity or field of an entity's metadata.
package kd.bos.metadata.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.metadata.AbstractElement;

public abstract class EntityItem<T> extends AbstractElement {
	protected EntityMetadata entityMetadata;

	/** Adds the item's properties to the runtime entity type. */
	public abstract DynamicProperty registerProperty(DynamicObjectType dt);
}
