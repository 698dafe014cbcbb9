/*
 * Text field that stores the joined internationalized name, with a maximum length of 500 and
 * encryption on by default. When it builds its server editor and its dynamic property, it looks
 * for every top-level NameCombineEntity whose i18nNameId equals this field's id. It copies the
 * keys of that entity's children into the editor's and the property's segment key lists. The
 * simple-mode flag is passed to both, and the client editor is typed "i18nname".
 */
package kd.bos.ext.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.metadata.entity.NameCombineEntity;
import kd.bos.ext.metadata.entity.property.I18nNameProp;
import kd.bos.ext.metadata.form.field.I18nNameFieldEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.TextField;

/**
 * 拼接国际化名称字段
 */
public class I18nNameField extends TextField {

	private static final String TYPE = "i18nname";

	public I18nNameField() {
		setMaxLength(500);
		setEncrypt(true);
	}

	@Override
	@SimplePropertyAttribute(name = "Encrypt")
	@DefaultValueAttribute("true")
	public boolean isEncrypt() {
		return super.isEncrypt();
	}

	/**
	 * Not used here directly; it is only copied into the editor and the property.
	 */
	private boolean simpleModeId;

	@SimplePropertyAttribute(name = "SimpleModeId")
	public boolean isSimpleModeId() {
		return simpleModeId;
	}

	public void setSimpleModeId(boolean simpleModeId) {
		this.simpleModeId = simpleModeId;
	}

	@Override
	@SimplePropertyAttribute
	@DefaultValueAttribute("500")
	public int getMaxLength() {
		return super.getMaxLength();
	}

	protected FieldEdit createServerEditor() {
		I18nNameFieldEdit edit = new I18nNameFieldEdit();
        edit.setSimpleModeId(isSimpleModeId());
		// Only the direct items of entityMetadata are scanned, so entityMetadata must be set
		// first. Keys are appended in child order, and if several combine entities point at this
		// id, the keys from all of them are appended.
		this.entityMetadata.getItems().forEach(item -> {
			if (item instanceof NameCombineEntity) {
				NameCombineEntity nameCombineEntity = (NameCombineEntity) item;
				String i18nNameId = nameCombineEntity.getI18nNameId();
				// this.getId() sits on the left, so a combine entity whose i18nNameId is null
				// simply never matches.
				if (this.getId().equals(i18nNameId)) {
					List<EntityItem<?>> childItems = nameCombineEntity.getItems();
					List<String> nameSegKeyList = edit.getNameSegKeyList();
					childItems.forEach(childItem -> nameSegKeyList.add(childItem.getKey()));
				}
			}
		});
		return edit;
	}

	@Override
	public TextProp createDynamicProperty() {
		I18nNameProp prop = new I18nNameProp();
        prop.setSimpleModeId(isSimpleModeId());
        // Same lookup as createServerEditor; keep the two in step so the editor and the property
        // carry identical segment key lists.
        this.entityMetadata.getItems().forEach(item -> {
            if (item instanceof NameCombineEntity) {
                NameCombineEntity nameCombineEntity = (NameCombineEntity) item;
                String i18nNameId = nameCombineEntity.getI18nNameId();
                if (this.getId().equals(i18nNameId)) {
                    List<EntityItem<?>> childItems = nameCombineEntity.getItems();
                    List<String> nameSegKeyList = prop.getNameSegKeyList();
                    childItems.forEach(childItem -> nameSegKeyList.add(childItem.getKey()));
                }
            }
        });
        return prop;
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctlRet = super.createEditor();
		// Replaces the type set by the superclass so the client uses the i18n name editor.
		ctlRet.put("type", TYPE);
		return ctlRet;
	}

}
