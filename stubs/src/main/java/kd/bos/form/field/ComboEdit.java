// Stand-in for the platform's ComboEdit: a combo field and its options.
package kd.bos.form.field;

import java.util.List;

import kd.bos.form.control.Control;

public class ComboEdit extends Control {
	private List<ComboItem> comboItems = List.of();

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}
}
