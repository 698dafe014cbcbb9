// Stand-in for the platform's AttachmentPanel: the record's stored files, those the user uploaded
// or removed, and its listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;

public class AttachmentPanel extends Control {
	private final List<UploadListener> listeners = new ArrayList<>();
	private final List<Map<String, Object>> files = new ArrayList<>();
	private final List<Map<String, Object>> removed = new ArrayList<>();

	public void addUploadListener(UploadListener listener) {
		listeners.add(listener);
	}

	/** The files in the panel, each {name, url}; a stored one also has its attachment's id. */
	public List<Map<String, Object>> getFiles() {
		return files;
	}

	/** The stored files the user removed since the record was loaded or saved. */
	public List<Map<String, Object>> getRemoved() {
		return removed;
	}

	/** The user uploads a file kept in the temporary file cache at url. */
	public void upload(String name, String url) {
		Map<String, Object> file = Map.of("name", name, "url", url);
		files.add(file);
		listeners.forEach(l -> l.afterUpload(new UploadEvent(this, new Object[] { file })));
	}

	/** The user removes a file from the panel. */
	public void remove(String name) {
		List<Map<String, Object>> gone = files.stream().filter(f -> name.equals(f.get("name"))).toList();
		files.removeAll(gone);
		gone.stream().filter(f -> f.containsKey("id")).forEach(removed::add);
		listeners.forEach(l -> l.afterRemove(new UploadEvent(this, gone.toArray())));
	}
}
