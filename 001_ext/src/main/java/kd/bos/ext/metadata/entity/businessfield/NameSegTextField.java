/*
 * Text field that forms one segment of a combined name, with encryption on by default. Like the
 * other segment fields, it finds its NameCombineEntity through nameEntityId. It follows that
 * entity's i18nNameId to the joined-name field and takes that field's key. The field id and the
 * resolved key are copied into the NameSegTextProp and the server editor. The client editor is
 * typed "namesegtext".
 */
package kd.bos.ext.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.property.TextProp;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.ext.metadata.entity.NameCombineEntity;
import kd.bos.ext.metadata.entity.property.NameSegTextProp;
import kd.bos.ext.metadata.form.field.NameSegTextFieldEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.TextField;

import org.apache.commons.lang3.StringUtils;

/**
 * 文本类型拼接字段
 * 
 */
public class NameSegTextField extends TextField implements NameSegField {

    private static final String TYPE = "namesegtext";

    /**
     * i18nNameFieldId is only passed on to the property and the editor; i18nNameKey caches the
     * last resolved or set key.
     */
    private String i18nNameFieldId;
    private String i18nNameKey;

    public NameSegTextField() {
        setEncrypt(true);
    }

    @Override
    @SimplePropertyAttribute(name = "Encrypt")
    @DefaultValueAttribute("true")
    public boolean isEncrypt() {
        return super.isEncrypt();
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
     * Each call with metadata present recomputes and stores the key when an item's id equals
     * nameEntityId. For example, "e2" → combine entity with i18nNameId "f9" → item "f9" keyed
     * "fullname" gives "fullname". If "f9" names no item, null is stored. With no metadata or no
     * match, the setter's value is kept, and a matched item that is not a NameCombineEntity throws
     * ClassCastException.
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

    /**
     * @see NameCombineEntity#createEntityTreeNodes(boolean, int, boolean)
     */
    @Override
	public Map<String, Object> createEntityTreeNode() {
        // The column node is retyped so the tree shows it as a name-segment text column.
        Map<String, Object> col = super.createEntityTreeNode();
        col.put("Type", "NameSegTextListColumnAp");
        return col;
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

    /**
     * The key is resolved on each build, so an editor built before the metadata changes keeps the
     * old key.
     */
    protected FieldEdit createServerEditor() {
        NameSegTextFieldEdit edit = new NameSegTextFieldEdit();
        edit.setI18nNameFieldId(this.getI18nNameFieldId());
        edit.setI18nNameKey(this.getI18nNameKey());
        return edit;
    }

    @Override
    public TextProp createDynamicProperty() {
        NameSegTextProp prop = new NameSegTextProp();
        prop.setI18nNameFieldId(this.getI18nNameFieldId());
        prop.setI18nNameKey(this.getI18nNameKey());
        return prop;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> ctlRet = super.createEditor();
        // Replaces the superclass type so the client uses the name-segment text editor.
        ctlRet.put("type", TYPE);
        return ctlRet;
    }

}
