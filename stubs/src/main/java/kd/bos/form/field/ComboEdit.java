// Stand-in for the platform's ComboEdit: a combo field and its options.
package kd.bos.form.field;

import java.util.List;

public class ComboEdit extends FieldEdit {
	private List<ComboItem> comboItems = List.of();
	private boolean comboInputable;

	public void setComboInputable(boolean comboInputable) {
		this.comboInputable = comboInputable;
	}

	public List<ComboItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
	}
}
