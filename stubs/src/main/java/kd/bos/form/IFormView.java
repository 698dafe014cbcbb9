// Stand-in for the platform's IFormView: what a plug-in may do with its form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
	Control getControl(String key);

	IDataModel getModel();

	FormShowParameter getFormShowParameter();

	void showMessage(String message);

	void showTipNotification(String message);

	void showSuccessNotification(String message);

	void updateView();

	void showForm(FormShowParameter parameter);
}
