// Stand-in for the platform's AbstractFormPlugin: a form plug-in, its view and its events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;

public abstract class AbstractFormPlugin implements ClickListener {
	private IFormView view;

	public void setView(IFormView view) {
		this.view = view;
	}

	public IFormView getView() {
		return view;
	}

	public IDataModel getModel() {
		return view.getModel();
	}

	public Control getControl(String key) {
		return view.getControl(key);
	}

	/** The host hands toolbar item clicks to every plug-in of the form. */
	public void addItemClickListeners(String... keys) {
	}

	public void initialize() {
	}

	public void registerListener(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void itemClick(ItemClickEvent evt) {
	}
}
