// Stand-in for the platform's UploadEvent: the files ({name, url}) uploaded to or removed from a panel.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
	private final Object[] urls;

	public UploadEvent(Object source, Object[] urls) {
		super(source);
		this.urls = urls;
	}

	public Object[] getUrls() {
		return urls;
	}
}
