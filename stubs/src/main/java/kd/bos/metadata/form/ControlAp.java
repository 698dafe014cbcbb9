// Stand-in for the platform's designer control: its client map, its runtime control and the
// errors found while building it.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;

public abstract class ControlAp<T extends Control> extends AbstractElement {
	protected FormMetadata formMetadata;
	private int grow;
	private boolean hidden;
	private final List<String> buildErrors = new ArrayList<>();

	public int getGrow() {
		return grow;
	}

	public void setGrow(int grow) {
		this.grow = grow;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Each error as "property: message". */
	public List<String> getBuildErrors() {
		return buildErrors;
	}

	protected void addBuildError(int level, String property, String message) {
		buildErrors.add(property + ": " + message);
	}

	public Map<String, Object> createControl() {
		Map<String, Object> control = new HashMap<>();
		control.put("id", getKey());
		return control;
	}

	protected abstract T createRuntimeControl();

	/** The runtime control, for the form host. */
	public T buildRuntimeControl() {
		T control = createRuntimeControl();
		control.setKey(getKey());
		return control;
	}
}
