// Stand-in for the platform's BillList: the grid of a list form, with the rows the user selected.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BillList extends Control {
	private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
	private String orderBy;
	private List<QFilter> filters = new ArrayList<>();

	/** The user selects rows by their primary keys. */
	public void setSelectedRows(Object... primaryKeys) {
		selectedRows.clear();
		for (Object pk : primaryKeys) {
			selectedRows.add(new ListSelectedRow(pk));
		}
	}

	public ListSelectedRowCollection getSelectedRows() {
		return selectedRows;
	}

	public ListSelectedRow getCurrentSelectedRowInfo() {
		return selectedRows.isEmpty() ? null : selectedRows.get(0);
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public void setFilters(List<QFilter> filters) {
		this.filters = filters;
	}

	/** The rows that the list shows. */
	public DynamicObjectCollection getData() {
		return ORM.load(getView().getModel().getDataEntityType(), filters.toArray(new QFilter[0]), orderBy, 0);
	}
}
