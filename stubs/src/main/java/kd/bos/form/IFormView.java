// Stand-in for the platform's IFormView: what a plug-in may do with its form.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
	Control getControl(String key);

	IDataModel getModel();

	FormShowParameter getFormShowParameter();

	IPageCache getPageCache();

	void showMessage(String message);

	void showErrMessage(String message, String title);

	void showTipNotification(String message);

	void showTipNotification(String message, Integer duration);

	void showSuccessNotification(String message);

	void showErrorNotification(String message);

	void showFieldTip(FieldTip tip);

	void setVisible(Boolean visible, String... keys);

	void setEnable(Boolean enable, String... keys);

	void updateView();

	void updateControlMetadata(String key, java.util.Map<String, Object> metadata);

	void showForm(FormShowParameter parameter);

	void returnDataToParent(Object data);

	void close();
}
