// Stand-in for the platform's list view: a form over the list control billlistap, and for a tree
// list the tree whose current node filters the list.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.TreeListModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;

public class ListView extends FormView implements IListView {
	private final TreeListModel treeModel = new TreeListModel();

	ListView(FormShowParameter parameter, JSONObject form) {
		super(parameter, form);
	}

	@Override
	protected void bindData(EventObject e) {
		treePlugins().forEach(p -> p.initializeTree(e));
		if (treeModel.getCurrentNodeId() != null) {
			focusNode(treeModel.getCurrentNodeId());
		}
	}

	private List<StandardTreeListPlugin> treePlugins() {
		List<StandardTreeListPlugin> tree = new ArrayList<>();
		for (AbstractFormPlugin p : plugins) {
			if (p instanceof StandardTreeListPlugin) {
				tree.add((StandardTreeListPlugin) p);
			}
		}
		return tree;
	}

	public TreeListModel getTreeModel() {
		return treeModel;
	}

	/** The user selects a tree node: the list shows what the plug-ins' filters for it give. */
	public void focusNode(Object nodeId) {
		treeModel.setCurrentNodeId(nodeId);
		BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, nodeId);
		treePlugins().forEach(p -> p.buildTreeListFilter(event));
		getList().setFilters(event.getQFilters());
	}

	/** The user refreshes a tree node: the children that the plug-ins give for it. */
	public List<Object> refreshNode(Object nodeId) {
		RefreshNodeEvent event = new RefreshNodeEvent(this, nodeId);
		treePlugins().forEach(p -> p.refreshNode(event));
		return event.getChildNodes();
	}

	public BillList getList() {
		return (BillList) getControl("billlistap");
	}

	public ListSelectedRowCollection getSelectedRows() {
		return getList().getSelectedRows();
	}
}
