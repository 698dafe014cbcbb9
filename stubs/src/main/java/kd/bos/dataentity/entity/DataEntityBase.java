// Stand-in for the platform's data entity base class: it keeps the listeners to property changes.
package kd.bos.dataentity.entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class DataEntityBase {
	private transient PropertyChangeSupport changes;

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (changes == null) {
			changes = new PropertyChangeSupport(this);
		}
		changes.addPropertyChangeListener(listener);
	}

	protected void firePropertyChange(String name, Object oldValue, Object newValue) {
		if (changes != null) {
			changes.firePropertyChange(name, oldValue, newValue);
		}
	}
}
