// Stand-in for the platform's TreeNode: a node of a tree and its children.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
	private String id;
	private String parentid;
	private String text;
	private boolean isOpened;
	private final List<TreeNode> children = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIsOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	public List<TreeNode> getChildren() {
		return children;
	}

	public void addChild(TreeNode child) {
		children.add(child);
	}

	public void addChildren(List<TreeNode> nodes) {
		children.addAll(nodes);
	}
}
