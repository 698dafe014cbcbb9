// Stand-in for the platform's ChangeData: one change of a property's value.
package kd.bos.entity.datamodel.events;

public class ChangeData {
	private final Object newValue;

	public ChangeData(Object newValue) {
		this.newValue = newValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
