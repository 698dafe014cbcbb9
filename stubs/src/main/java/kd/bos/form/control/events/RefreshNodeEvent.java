// Stand-in for the platform's RefreshNodeEvent: a plug-in gives the children of a refreshed node.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

public class RefreshNodeEvent extends EventObject {
	private final Object nodeId;
	private List<Object> childNodes;

	public RefreshNodeEvent(Object source, Object nodeId) {
		super(source);
		this.nodeId = nodeId;
	}

	public Object getNodeId() {
		return nodeId;
	}

	public List<Object> getChildNodes() {
		return childNodes;
	}

	public void setChildNodes(List<Object> childNodes) {
		this.childNodes = childNodes;
	}
}
