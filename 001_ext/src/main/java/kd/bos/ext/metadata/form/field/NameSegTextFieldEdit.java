/*
 * Text-box segment of a segmented name, with its grouping keys exposed as metadata properties.
 * Before the base binding it reads, through reflection, the property-change listener map of the
 * bound data entity. A non-empty map makes it generate the combined name and store it under the
 * field named by i18nNameKey. An empty name, or a map that cannot be read, leaves the stored name
 * as it was.
 */
package kd.bos.ext.metadata.form.field;

import java.beans.PropertyChangeSupport;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.ext.metadata.NameSegField;
import kd.bos.form.BindingContext;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class NameSegTextFieldEdit extends TextEdit implements NameSegField {
    private static final Log LOGGER = LogFactory.getLog(NameSegTextFieldEdit.class);
    private String nameCombinePanelId;
    private String i18nNameKey;
    private String i18nNameFieldId;
    private String nameEntityId;

    public NameSegTextFieldEdit() {
    }

    @SimplePropertyAttribute
    public String getNameEntityId() {
        return this.nameEntityId;
    }

    public void setNameEntityId(String nameEntityId) {
        this.nameEntityId = nameEntityId;
    }

    @SimplePropertyAttribute(
            name = "I18nNameFieldId"
    )
    public String getI18nNameFieldId() {
        return this.i18nNameFieldId;
    }

    public void setI18nNameFieldId(String i18nNameFieldId) {
        this.i18nNameFieldId = i18nNameFieldId;
    }

    @SimplePropertyAttribute
    public String getI18nNameKey() {
        return this.i18nNameKey;
    }

    public void setI18nNameKey(String i18nNameKey) {
        this.i18nNameKey = i18nNameKey;
    }

    @SimplePropertyAttribute
    public String getNameCombinePanelId() {
        return nameCombinePanelId;
    }

    public void setNameCombinePanelId(String nameCombinePanelId) {
        this.nameCombinePanelId = nameCombinePanelId;
    }

    public void bindData(BindingContext bctx) {
        String i18nName = null;
        // Generation happens only when the entity has at least one listener entry, and the write
        // below is skipped for a null or empty name.
        if (this.getChanges((DynamicObject) bctx.getDataEntity()).size() > 0) {
            i18nName = this.generateI18nName(bctx);
        }

        if (StringUtils.isNotEmpty(i18nName)) {
            this.getModel().setValue(this.getI18nNameKey(), i18nName);
        }

        // The combined name is written before the base binding, so the field named by i18nNameKey
        // already holds the new name when this control binds.
        super.bindData(bctx);
    }

    // Reads the registered property change listeners of the data entity via reflection
    private Map<String, Object> getChanges(DynamicObject dynamicObject) {
        Map<String, Object> map = null;

        try {
            Field changesField = DynamicObject.class.getSuperclass().getDeclaredField("changes");
            changesField.setAccessible(true);
            Object changes = changesField.get(dynamicObject);
            if (changes == null) {
                return Collections.emptyMap();
            }

            Field propChangeSupportMapField = PropertyChangeSupport.class.getDeclaredField("map");
            propChangeSupportMapField.setAccessible(true);
            Object propChangeSupportMap = propChangeSupportMapField.get(changes);
            if (propChangeSupportMap == null) {
                return Collections.emptyMap();
            }

            Field hashMapField = Class.forName("java.beans.PropertyChangeSupport$PropertyChangeListenerMap").getSuperclass().getDeclaredField("map");
            hashMapField.setAccessible(true);
            map = (Map<String, Object>) hashMapField.get(propChangeSupportMap);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            LOGGER.error("检查基础类DynamicObject,PropertyChangeSupport是否有改动", e.getMessage());
        }

        return Optional.ofNullable(map).orElse(Collections.emptyMap());
    }
}
