/*
 * Basedata field that forms one segment of a combined name. nameEntityId points at its
 * NameCombineEntity, and getI18nNameKey follows that entity's i18nNameId to find the key of the
 * joined-name field. i18nNameFieldId is decoded by NameSegEnum. Its first part selects a fixed
 * base entity for the country and name-style segments; any other segment falls back to the
 * configured one. The dynamic property and the server editor both receive the field id and the
 * resolved key.
 */
package kd.bos.ext.metadata.entity.businessfield;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.ext.form.control.events.NameSegEnum;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.ext.metadata.entity.NameCombineEntity;
import kd.bos.ext.metadata.entity.property.NameSegBasedataProp;
import kd.bos.ext.metadata.form.field.NameSegBasedataFieldEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.BasedataField;

import org.apache.commons.lang3.StringUtils;

/**
 * 基础资料拼接字段
 * 
 *
 */
public class NameSegBasedataField extends BasedataField implements NameSegField {

	private static final String TYPE = "namesegbasedata";

	/**
	 * Encoded segment id; only the first decoded part is read, to choose the base entity.
	 */
	private String i18nNameFieldId;
	private String i18nNameKey;
	// 复合对象节名名称id
	private String nameEntityId;

	@Override
	@SimplePropertyAttribute
	public String getNameEntityId() {
		return nameEntityId;
	}

	public void setNameEntityId(String nameEntityId) {
		this.nameEntityId = nameEntityId;
	}

	@Override
	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
		// Every node from the superclass is retyped, so the tree shows them as name-segment
		// basedata columns.
		List<Map<String, Object>> entityTreeNodes = super.createEntityTreeNodes(isAllNode, level);
		entityTreeNodes.forEach(entityTreeNode -> {
			entityTreeNode.put("Type", "NameSegBaseDataListColumnAp");
		});
		return entityTreeNodes;
	}

	/**
	 * Resolution runs nameEntityId → matching top-level item (cast to NameCombineEntity) → its
	 * i18nNameId → item with that id → its key. For example, "e1" → combine entity with i18nNameId
	 * "f9" → item "f9" keyed "fullname" gives "fullname". When metadata is set and an item
	 * matches, the stored value is overwritten, with null if the chain breaks. Otherwise the last
	 * stored value, such as one set through the setter, is returned. A matching item that is not a
	 * NameCombineEntity throws ClassCastException.
	 */
	@SimplePropertyAttribute
	public String getI18nNameKey() {
		// prevent null
		if (this.entityMetadata != null) {
			List<EntityItem<?>> entityItemList = this.entityMetadata.getItems();
			Optional<EntityItem<?>> i18nNameEntityItem = entityItemList.stream().filter(entityItem -> {
				return StringUtils.equals(this.nameEntityId, entityItem.getId());
			}).findFirst();
			if (i18nNameEntityItem.isPresent()) {
				this.i18nNameKey = i18nNameEntityItem.map(item -> ((NameCombineEntity) item).getI18nNameId())
						.map(val -> this.entityMetadata.getItemById(val)).map(AbstractElement::getKey).orElse(null);
			}
		}
		return this.i18nNameKey;
	}

	public void setI18nNameKey(String i18nNameKey) {
		this.i18nNameKey = i18nNameKey;
	}

	@SimplePropertyAttribute
	public String getI18nNameFieldId() {
		return i18nNameFieldId;
	}

	public void setI18nNameFieldId(String i18nNameFieldId) {
		this.i18nNameFieldId = i18nNameFieldId;
	}

	@Override
	public NameSegBasedataProp createDynamicProperty() {
		NameSegBasedataProp prop = new NameSegBasedataProp();
		prop.setI18nNameFieldId(this.getI18nNameFieldId());
		prop.setI18nNameKey(this.getI18nNameKey());
		
		// Only the first decoded element matters; an empty array falls back to an empty key.
		String[] fixKeyAndId = NameSegEnum.decodeNameSegId(this.i18nNameFieldId);
		String fixKey = Arrays.stream(fixKeyAndId).findFirst().orElse("");
		// Mirrors getBaseEntityId. Keep both mappings in step so the property and the field agree
		// on the base entity.
		if (NameSegEnum.NS_COUNTRY.getKey().equals(fixKey)) {
			prop.setBaseEntityId(NameSegEnum.COUNTRY_MAIN_ENTITY_ID);
		} else if (NameSegEnum.NS_NAME_STYLE.getKey().equals(fixKey)) {
			prop.setBaseEntityId(NameSegEnum.NAME_STYLE_MAIN_ENTITY_ID);
		}
		return prop;
	}
	
	// 根据拼接行政记录生成的基础资料标示
	@Override
	public String getBaseEntityId() {
		String[] fixKeyAndId = NameSegEnum.decodeNameSegId(this.i18nNameFieldId);
		String fixKey = Arrays.stream(fixKeyAndId).findFirst().orElse("");
		if (NameSegEnum.NS_COUNTRY.getKey().equals(fixKey)) {
			return NameSegEnum.COUNTRY_MAIN_ENTITY_ID;
		} else if (NameSegEnum.NS_NAME_STYLE.getKey().equals(fixKey)) {
			return NameSegEnum.NAME_STYLE_MAIN_ENTITY_ID;
		}
		// Segments other than country and name style use the base entity configured on the field.
		return super.getBaseEntityId();
	}

	protected FieldEdit createServerEditor() {
		NameSegBasedataFieldEdit edit = new NameSegBasedataFieldEdit();
		edit.setI18nNameFieldId(this.getI18nNameFieldId());
		edit.setI18nNameKey(this.getI18nNameKey());
		return edit;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctlRet = super.createEditor();
		ctlRet.put("type", TYPE);
		return ctlRet;
	}

}
