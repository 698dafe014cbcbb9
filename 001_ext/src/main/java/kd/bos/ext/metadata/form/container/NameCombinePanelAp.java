package kd.bos.ext.metadata.form.container;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

/**
 * The designer panel that shows the segments of a composite name.
 */
public class NameCombinePanelAp extends ControlAp<Control> {
	@Override
	protected Control createRuntimeControl() {
		return new Control();
	}
}
