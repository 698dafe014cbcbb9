// Stand-in for the platform's designer field control: it shows a field with the field's editor.
package kd.bos.metadata.form.control;

import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<FieldEdit> {
	private Field<?> field;

	public Field<?> getField() {
		return field;
	}

	public void setField(Field<?> field) {
		this.field = field;
	}

	@Override
	public FieldEdit createRuntimeControl() {
		return field.buildServerEditor();
	}
}
