// Stand-in for the platform's FieldTip: a tip shown at a field, or cleared when successful.
package kd.bos.form;

public class FieldTip {
	public enum FieldTipType {
		Warning
	}

	private final FieldTipType type;
	private final String fieldKey;
	private final String content;
	private boolean success;

	public FieldTip(FieldTipType type, String fieldKey, String content) {
		this.type = type;
		this.fieldKey = fieldKey;
		this.content = content;
	}

	public FieldTipType getType() {
		return type;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public String getContent() {
		return content;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
