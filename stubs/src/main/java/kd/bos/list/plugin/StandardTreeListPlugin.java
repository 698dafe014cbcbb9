// Stand-in for the platform's StandardTreeListPlugin: a list plug-in with a tree beside the list.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.TreeListModel;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.ListView;

public class StandardTreeListPlugin extends AbstractListPlugin {
	public TreeListModel getTreeModel() {
		return ((ListView) getView()).getTreeModel();
	}

	public void initializeTree(EventObject e) {
	}

	public void refreshNode(RefreshNodeEvent e) {
	}

	public void buildTreeListFilter(BuildTreeListFilterEvent e) {
	}
}
