// Stand-in for the platform's tree list model: the tree of a tree list and its current node.
package kd.bos.list;

import kd.bos.entity.tree.TreeNode;

public class TreeListModel {
	private TreeNode root;
	private Object currentNodeId;

	public TreeNode getRoot() {
		return root;
	}

	public void setRoot(TreeNode root) {
		this.root = root;
	}

	public Object getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(Object currentNodeId) {
		this.currentNodeId = currentNodeId;
	}
}
