// Stand-in for the platform's Control: a control of a form, by its key.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {
	private final List<ClickListener> clickListeners = new ArrayList<>();
	private String key;
	private IFormView view;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public IFormView getView() {
		return view;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	/** The user clicks the control. */
	public void click() {
		clickListeners.forEach(l -> l.click(new EventObject(this)));
	}
}
