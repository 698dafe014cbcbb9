// Stand-in for the platform's designer field: it makes the field's runtime property, its editor
// map, its server editor and its entity tree node.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;

public abstract class Field<T extends DynamicProperty> extends EntityItem<T> {
	public abstract T createDynamicProperty();

	protected abstract FieldEdit createServerEditor();

	/** The server editor, for the form host. */
	public FieldEdit buildServerEditor() {
		return createServerEditor();
	}

	@Override
	public DynamicProperty registerProperty(DynamicObjectType dt) {
		T property = createDynamicProperty();
		property.setName(getKey());
		dt.addProperty(property, false);
		return property;
	}

	public Map<String, Object> createEditor() {
		Map<String, Object> editor = new HashMap<>();
		editor.put("id", getKey());
		return editor;
	}

	public Map<String, Object> createEntityTreeNode() {
		Map<String, Object> node = new HashMap<>();
		node.put("Id", getKey());
		node.put("Name", String.valueOf(getName()));
		return node;
	}

	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry) {
		List<Map<String, Object>> nodes = new ArrayList<>();
		nodes.add(createEntityTreeNode());
		return nodes;
	}
}
