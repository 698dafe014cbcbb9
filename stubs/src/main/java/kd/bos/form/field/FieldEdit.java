// Stand-in for the platform's FieldEdit: the control of a field, bound to its property.
package kd.bos.form.field;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
	private boolean mustInput;

	public IDataModel getModel() {
		return getView().getModel();
	}

	public DynamicProperty getProperty() {
		return getModel().getDataEntityType().getProperty(getKey());
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public void bindData(BindingContext bctx) {
		getBindingValue(bctx);
	}

	/** The value that the control shows. */
	public Object getBindingValue(BindingContext bctx) {
		return ((DynamicObject) bctx.getDataEntity()).get(getKey());
	}
}
