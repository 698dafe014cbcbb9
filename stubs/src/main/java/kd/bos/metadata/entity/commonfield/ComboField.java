// Stand-in for the platform's designer combo field.
package kd.bos.metadata.entity.commonfield;

import java.util.Map;

import kd.bos.entity.property.ComboProp;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;

public class ComboField extends Field<ComboProp> {
	@Override
	public ComboProp createDynamicProperty() {
		return new ComboProp();
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new ComboEdit();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "combo");
		return editor;
	}
}
