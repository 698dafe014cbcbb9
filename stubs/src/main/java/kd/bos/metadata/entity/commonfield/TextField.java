// Stand-in for the platform's designer text field.
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.TextProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;

public class TextField extends Field<TextProp> {
	private int maxLength = 255;
	private boolean encrypt;

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	@Override
	public TextProp createDynamicProperty() {
		return new TextProp();
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new TextEdit();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "text");
		editor.put("maxlength", maxLength);
		return editor;
	}
}
