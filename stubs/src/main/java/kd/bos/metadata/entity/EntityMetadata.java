// Stand-in for the platform's entity metadata: the root entity and, flat, every item under it.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class EntityMetadata {
	private Entity rootEntity;

	public Entity getRootEntity() {
		return rootEntity;
	}

	/** The root entity, with every item under it, belongs to this metadata. */
	public void setRootEntity(Entity rootEntity) {
		this.rootEntity = rootEntity;
		getItems();
	}

	/** The root entity and every item under it, depth first. */
	public List<EntityItem<?>> getItems() {
		List<EntityItem<?>> items = new ArrayList<>();
		collect(rootEntity, items);
		return items;
	}

	private void collect(EntityItem<?> item, List<EntityItem<?>> items) {
		item.entityMetadata = this;
		items.add(item);
		if (item instanceof Entity) {
			((Entity) item).getItems().forEach(child -> collect(child, items));
		}
	}

	public EntityItem<?> getItemById(String id) {
		return getItems().stream().filter(item -> id.equals(item.getId())).findFirst().orElse(null);
	}
}
