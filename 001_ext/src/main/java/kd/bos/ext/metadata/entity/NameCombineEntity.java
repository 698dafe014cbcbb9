/*
 * Holds the name-segment fields that make up one combined name, and links them to an
 * internationalized name field through i18nNameId. It contributes no property of its own:
 * registerProperty adds each child's property straight onto the caller's type.
 * createEntityTreeNodes builds one "Entity" node whose "Items" are the child nodes, recursing into
 * nested combine entities. I18nNameField and the segment fields read i18nNameId and the child keys
 * back from this object.
 */
package kd.bos.ext.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.ext.metadata.entity.businessfield.NameSegBasedataField;
import kd.bos.ext.metadata.entity.businessfield.NameSegComboField;
import kd.bos.ext.metadata.entity.businessfield.NameSegTextField;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.IChildElement;
import kd.bos.metadata.entity.MainEntity;

/**
 * 复合对象
 *
 */
public class NameCombineEntity extends MainEntity implements IChildElement {
	/**
	 * the i18nname id
	 */
    private String i18nNameId;

    @SimplePropertyAttribute
    public String getI18nNameId() {
        return i18nNameId;
    }

    public void setI18nNameId(String i18nNameId) {
        this.i18nNameId = i18nNameId;
    }

    /**
     * Follows entityMetadata to its root entity's table name. Optional.of(this) is never empty,
     * and a null at any step (no metadata, no root entity) yields null instead of throwing.
     */
    public String getTableName() {
        return Optional.of(this).map(item -> item.entityMetadata)
                .map(EntityMetadata::getRootEntity).map(Entity::getTableName).orElse(null);
    }

    /**
     * Each child registers its own property on dt, so the segment fields become properties of the
     * enclosing type; the returned null means this entity adds no property itself.
     */
    @Override
    public DynamicProperty registerProperty(DynamicObjectType dt) {
        for (EntityItem<?> field : getItems()) {
            field.registerProperty(dt);
        }
        return null;
    }

    /**
     * Returns a one-element list. With isAllNode false, only IChildElement items are kept; items
     * of any type not tested below are dropped. level is handed to children unchanged, so nesting
     * does not raise it.
     */
    public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level, boolean isIncludeEntry) {
        List<Map<String, Object>> nodeItems = new ArrayList<>();
        List<Map<String, Object>> subNodeItems = new ArrayList<>();
        for (EntityItem<?> item : super.getItems()) {
            if (isAllNode || item instanceof IChildElement) {
                if (item instanceof NameCombineEntity) {
                    subNodeItems.addAll(((NameCombineEntity) item).createEntityTreeNodes(isAllNode, level, isIncludeEntry));
                } else if (item instanceof NameSegBasedataField) {
                    // The basedata segment's overload has no isIncludeEntry parameter, so that
                    // flag stops here.
                    subNodeItems.addAll(((NameSegBasedataField) item).createEntityTreeNodes(isAllNode, level));
                } else if (item instanceof NameSegComboField) {
                    subNodeItems.addAll(((NameSegComboField) item).createEntityTreeNodes(isAllNode, level, isIncludeEntry));
                } else if (item instanceof NameSegTextField) {
                    subNodeItems.addAll(((NameSegTextField) item).createEntityTreeNodes(isAllNode, level, isIncludeEntry));
                }
            }
        }

        Map<String, Object> nodeItem = new HashMap<>();
        nodeItem.put("Id", getKey());
        nodeItem.put("Type", "Entity");
        nodeItem.put("Name", getName().toString());
        nodeItem.put("CreateType", 1);
        nodeItem.put("Items", subNodeItems);
        nodeItems.add(nodeItem);
        return nodeItems;
    }

	/**
	 * No filter control type is declared for this entity.
	 */
	public String getFilterControlType() {
		return null;
	}

}
