// Stand-in for the platform's list view: a form over the list control billlistap.
package kd.bos.mvc;

import java.util.EventObject;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.list.BillList;
import kd.bos.list.IListView;

public class ListView extends FormView implements IListView {
	ListView(FormShowParameter parameter, JSONObject form) {
		super(parameter, form);
	}

	@Override
	protected void bindData(EventObject e) {
	}

	public BillList getList() {
		return (BillList) getControl("billlistap");
	}

	public ListSelectedRowCollection getSelectedRows() {
		return getList().getSelectedRows();
	}
}
