// Stand-in for the platform's designer base-data field: a reference to a record of its base entity.
package kd.bos.metadata.entity.businessfield;

import java.util.List;
import java.util.Map;

import kd.bos.entity.property.BasedataProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field<BasedataProp> {
	/** The entity whose records the field refers to; a plain field here names none. */
	public String getBaseEntityId() {
		return null;
	}

	@Override
	public BasedataProp createDynamicProperty() {
		return new BasedataProp();
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new BasedataEdit();
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "basedata");
		return editor;
	}

	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {
		return createEntityTreeNodes(isAllNode, level, false);
	}
}
