package kd.bos.ext.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.ext.form.control.events.NameSegEnum;
import kd.bos.ext.utils.NameControlUtil;
import kd.bos.form.BindingContext;

/**
 * A segment of a composite name: the segment fields, their edits and their properties. Segments
 * of one name share its i18nNameKey (the key of the international name field); i18nNameFieldId
 * encodes the segment's stable key (NameSegEnum) with its field id.
 */
public interface NameSegField {
	String getI18nNameKey();

	String getI18nNameFieldId();

	/** The id of the NameCombineEntity that holds the segment; a property carries none. */
	default String getNameEntityId() {
		return null;
	}

	/**
	 * Builds the international name from the bound data: the values of the segments of this name,
	 * each under its preset name key, formatted in the selected name style. Null when no style is
	 * chosen.
	 */
	default String generateI18nName(BindingContext bctx) {
		DynamicObject data = (DynamicObject) bctx.getDataEntity();
		Map<String, String> values = new HashMap<>();
		Long nameStyleId = null;
		for (DynamicProperty property : data.getDataEntityType().getProperties()) {
			if (property instanceof NameSegField
					&& Objects.equals(getI18nNameKey(), ((NameSegField) property).getI18nNameKey())) {
				String[] stableKeyAndId = NameSegEnum.decodeNameSegId(((NameSegField) property).getI18nNameFieldId());
				String stableKey = stableKeyAndId.length > 0 ? stableKeyAndId[0] : "";
				Object value = data.get(property.getName());
				if (NameSegEnum.NS_NAME_STYLE.getKey().equals(stableKey)) {
					nameStyleId = value == null ? null : ((DynamicObject) value).getLong("id");
				} else if (value != null) {
					values.put(NameSegEnum.getPresetNameKeyByKey(stableKey),
							value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : value.toString());
				}
			}
		}
		return nameStyleId == null ? null : NameControlUtil.getNameFormatStr(nameStyleId, values);
	}
}
