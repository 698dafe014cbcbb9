// Stand-in for the platform's AbstractFormPlugin: a form plug-in, its view and its events.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;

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

	public IPageCache getPageCache() {
		return view.getPageCache();
	}

	public void addClickListeners(String... keys) {
		for (String key : keys) {
			view.getControl(key).addClickListener(this);
		}
	}

	/** The host hands toolbar item clicks to every plug-in of the form. */
	public void addItemClickListeners(String... keys) {
	}

	public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
	}

	public void initialize() {
	}

	public void registerListener(EventObject e) {
	}

	public void afterCreateNewData(EventObject e) {
	}

	public void afterBindData(EventObject e) {
	}

	public void propertyChanged(PropertyChangedArgs e) {
	}

	public void itemClick(ItemClickEvent evt) {
	}

	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
	}

	public void afterDoOperation(AfterDoOperationEventArgs e) {
	}
}
