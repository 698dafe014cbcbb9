// Stand-in for the platform's AttachmentPanel: the files the user uploaded, and its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
	private final List<UploadListener> listeners = new ArrayList<>();
	private final List<Map<String, Object>> files = new ArrayList<>();

	public void addUploadListener(UploadListener listener) {
		listeners.add(listener);
	}

	/** The files uploaded since the form opened, each {name, url}. */
	public List<Map<String, Object>> getFiles() {
		return files;
	}

	/** The user uploads a file kept in the temporary file cache at url. */
	public void upload(String name, String url) {
		Map<String, Object> file = Map.of("name", name, "url", url);
		files.add(file);
		listeners.forEach(l -> l.afterUpload(new UploadEvent(this, new Object[] { file })));
	}

	/** The user removes an uploaded file. */
	public void remove(String name) {
		Object[] removed = files.stream().filter(f -> name.equals(f.get("name"))).toArray();
		files.removeIf(f -> name.equals(f.get("name")));
		listeners.forEach(l -> l.afterRemove(new UploadEvent(this, removed)));
	}
}
