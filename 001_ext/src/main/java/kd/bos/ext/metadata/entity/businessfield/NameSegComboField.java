/*
 * Combo-box field that forms one segment of a combined name. It resolves the key of its
 * joined-name field the same way the other segment fields do: nameEntityId leads to the
 * NameCombineEntity, then to that entity's i18nNameId, then to the item's key. The field id and
 * the resolved key go into both the dynamic property and the server editor. It also keeps its own
 * maximum length, default 50, which reaches the client only through createEditor as "maxlength".
 */
package kd.bos.ext.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.ext.metadata.entity.NameCombineEntity;
import kd.bos.ext.metadata.entity.property.NameSegComboProp;
import kd.bos.ext.metadata.form.field.NameSegComboFieldEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.ComboField;

import org.apache.commons.lang3.StringUtils;

/**
 * 下拉框类型拼接字段
 */
public class NameSegComboField extends ComboField implements NameSegField {

	private static final String TYPE = "namesegcombo";

	private String i18nNameFieldId;
	private String i18nNameKey;

	private int maxLength = 50;

	@SimplePropertyAttribute
	@DefaultValueAttribute("50")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	// 复合对象节名名称id
	private String nameEntityId;

	@SimplePropertyAttribute
	public String getNameEntityId() {
		return nameEntityId;
	}

	public void setNameEntityId(String nameEntityId) {
		this.nameEntityId = nameEntityId;
	}

	/**
	 * @see NameCombineEntity#createEntityTreeNodes(boolean, int, boolean)
	 */
	@Override
	public Map<String, Object> createEntityTreeNode() {
		// The single column node is retyped so the tree shows it as a name-segment combo column.
		Map<String, Object> col = super.createEntityTreeNode();
		col.put("Type", "NameSegComboListColumnAp");
		return col;
	}

	/**
	 * With metadata set and a top-level item whose id equals nameEntityId, the stored key is
	 * recomputed, and it becomes null if that item's i18nNameId names no item. With no metadata or
	 * no match, the last stored value is returned unchanged. A matched item that is not a
	 * NameCombineEntity causes a ClassCastException.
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

	@SimplePropertyAttribute(name = "I18nNameFieldId")
	public String getI18nNameFieldId() {
		return i18nNameFieldId;
	}

	public void setI18nNameFieldId(String i18nNameFieldId) {
		this.i18nNameFieldId = i18nNameFieldId;
	}

	@Override
	public NameSegComboProp createDynamicProperty() {
		NameSegComboProp prop = new NameSegComboProp();
		prop.setI18nNameFieldId(this.getI18nNameFieldId());
		// The key is resolved when the property is built, so it reflects the metadata at that
		// moment rather than a value stored earlier.
		prop.setI18nNameKey(this.getI18nNameKey());
		return prop;
	}

	protected FieldEdit createServerEditor() {
		NameSegComboFieldEdit edit = new NameSegComboFieldEdit();
		edit.setI18nNameFieldId(this.getI18nNameFieldId());
		edit.setI18nNameKey(this.getI18nNameKey());
		return edit;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctlRet = super.createEditor();
		ctlRet.put("type", TYPE);
		// Sends this class's own length, not one from the superclass editor map.
		ctlRet.put("maxlength", maxLength);
		return ctlRet;
	}

}
