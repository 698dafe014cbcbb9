// Stand-in for the platform's BasedataEdit: a base-data field whose value the user picks in a lookup.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
	/** The filters of the lookup's list. */
	public List<QFilter> getQFilters() {
		return new ArrayList<>();
	}

	public void closedCallBack(ClosedCallBackEvent e) {
	}
}
