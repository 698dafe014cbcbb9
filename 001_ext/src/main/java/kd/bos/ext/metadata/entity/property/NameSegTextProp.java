package kd.bos.ext.metadata.entity.property;

import kd.bos.entity.property.TextProp;
import kd.bos.ext.metadata.NameSegField;

/**
 * The runtime property of a name segment field: its segment id and the key of its international
 * name field.
 */
public class NameSegTextProp extends TextProp implements NameSegField {
	private String i18nNameFieldId;
	private String i18nNameKey;

	public String getI18nNameFieldId() {
		return i18nNameFieldId;
	}

	public void setI18nNameFieldId(String i18nNameFieldId) {
		this.i18nNameFieldId = i18nNameFieldId;
	}

	public String getI18nNameKey() {
		return i18nNameKey;
	}

	public void setI18nNameKey(String i18nNameKey) {
		this.i18nNameKey = i18nNameKey;
	}
}
