// Stand-in for the platform's LoadCustomControlMetasArgs: a plug-in may change the form's height.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class LoadCustomControlMetasArgs extends EventObject {
	private String formHeight;

	public LoadCustomControlMetasArgs(FormShowParameter source) {
		super(source);
	}

	public String getFormHeight() {
		return formHeight;
	}

	public void setFormHeight(String formHeight) {
		this.formHeight = formHeight;
	}
}
