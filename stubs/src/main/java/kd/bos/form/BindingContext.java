// Stand-in for the platform's BindingContext: the data a control binds to.
package kd.bos.form;

public class BindingContext {
	private final Object dataEntity;

	public BindingContext(Object dataEntity) {
		this.dataEntity = dataEntity;
	}

	public Object getDataEntity() {
		return dataEntity;
	}
}
