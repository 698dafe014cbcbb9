/*
 * Tree list plugin for resource reference records. The tree has a root "全部" with id "-1", one node
 * per cloud, and under each cloud the apps the current user has permission for. Clicking a node
 * filters the list by the "module" column. The root selects all permitted apps, a cloud selects
 * its permitted apps, and any other node selects a single app. The "save" toolbar item returns the
 * selected record's fields to the parent view and closes the view.
 */
package kd.bos.ext.form.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.BillList;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 绑定资源引用列表插件
 * 目录结构：云-》应用两级显示方式，只显示当前用户下的资源
 */
public class AssociatResourceListPlugin extends StandardTreeListPlugin {

	/**
	 * Column that stores an app id and is the only column the tree filters on.
	 */
	private static final String MODULE_COL = "module";
	private static final String BIZ_CLOUD = "bos_devportal_bizcloud";
	private static final String BIZ_APP = "bos_devportal_bizapp";
    private static final String ENTITY_ID = "ide_associatresource";
    
    @Override
    public void initialize() {
    	super.initialize();
    	
    	// Hides the panel with the built-in tree buttons.
    	this.getView().setVisible(false, "flexpanel_treebtn");
    }
    
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}

	public void initializeTree(EventObject e) {
		this.initTree();
	}
	
	private void initTree(){
		// The root id "-1" is the value cloud nodes use as parent id and the one
		// buildTreeListFilter treats as all permitted apps.
		TreeNode root = new TreeNode();
		root.setText("全部");
		root.setParentid("");
		root.setId("-1");
		root.setIsOpened(true);
		// 获取当前用户有权限的应用
		List<String> userapps = PermissionServiceHelper.getUserBizApps(Long.valueOf(RequestContext.get().getUserId()));
		List<TreeNode> allnode = this.assemblyNodes(userapps);
		root.addChildren(allnode);
		this.getTreeModel().setRoot(root);
		this.getTreeModel().setCurrentNodeId(root.getId());
	}
	
	/**
	 * 组装目录结构
	 * 
	 * @param userapps 当前用户有权限的应用
	 * @return
	 */
	private List<TreeNode> assemblyNodes(List<String> userapps) {
		// Every cloud becomes a node, even one with no permitted apps; such a cloud simply has no
		// children.
		List<TreeNode> cloudNodes = this.getCloudNodes();
		cloudNodes.forEach(cloudNode -> {
			List<TreeNode> groupNodes = this.getAppNodes(cloudNode.getId(), userapps);
			this.addChildNode(cloudNode, groupNodes);
		});

		return cloudNodes;
	}

	/**
	 * 获取目录下的自下而上的叶子节点
	 * 
	 * @param pnode
	 * @param childNodes
	 * @return
	 */
	private TreeNode addChildNode(TreeNode pnode, List<TreeNode> childNodes) {
		// Attaches each node whose parent id equals pnode's id, then recurses on that node with
		// the same list to pick up its own children. App nodes carry the cloud id, so here the
		// tree is one level deep. The recursion ends only if no node is its own ancestor.
		childNodes.forEach(cnode -> {
			String parentId = cnode.getParentid();
			if (pnode.getId().equals(parentId)) {
				pnode.addChild(this.addChildNode(cnode, childNodes));
			}
		});
		return pnode;
	}

	/**
	 * 上层节点--云
	 * 
	 * @return
	 */
	private List<TreeNode> getCloudNodes() {
		List<TreeNode> cloudNode = new ArrayList<>();
		DynamicObjectCollection dynamicObjects = BizCloudServiceHelp.getAllBizClouds();
		for (DynamicObject dynamicObject : dynamicObjects) {
			TreeNode node = new TreeNode();
			node.setId(dynamicObject.getString("id"));
			node.setText(dynamicObject.getString("name"));
			// Parent id "-1" ties each cloud to the root built in initTree.
			node.setParentid("-1");
			cloudNode.add(node);
		}
		return cloudNode;
	}

	/**
	 * 应用目录节点
	 * 
	 * @param cloudId
	 * @param userapps
	 * @return
	 */
	private List<TreeNode> getAppNodes(String cloudId, List<String> userapps) {
		List<TreeNode> appNodes = new ArrayList<>();
		DynamicObjectCollection dynamicObjects = BizAppServiceHelp.getAllBizAppsByCloudID(cloudId);
		for (DynamicObject dynamicObject : dynamicObjects) {
			String nodeId = dynamicObject.getString("id");
			// 检查当前应用有无访问权限
			if (userapps != null && userapps.contains(nodeId)) {
				TreeNode node = new TreeNode();
				node.setId(nodeId);
				node.setText(dynamicObject.getString("name"));
				node.setParentid(cloudId);
				appNodes.add(node);
			}
		}
		return appNodes;
	}
	
	
	/**
     * 树刷新
     */
    public void refreshNode(final RefreshNodeEvent e) {
		// 获取当前用户有权限的应用
		List<String> userapps = PermissionServiceHelper.getUserBizApps(Long.valueOf(RequestContext.get().getUserId()));
    	// Permissions are read again on each refresh, so the rebuilt tree reflects the user's
    	// current apps.
    	List<TreeNode> childNodes = this.getChildNodes(e.getNodeId(), userapps);
        e.setChildNodes((List)childNodes);
    }  
	
	/**
     * 获取某个Node的子节点
     * @param parentId
     * @return List<TreeNode>
     */
    private List<TreeNode> getChildNodes(final Object parentId, List<String> userapps) {
        List<TreeNode> nodes = null;
        // Only a refresh of the root rebuilds the cloud and app nodes; any other node gets an
        // empty child list, so its existing children are not reloaded.
        if (this.getTreeModel().getRoot().getId().equals(parentId)) {
        	nodes = this.assemblyNodes(userapps);
        } else {
            nodes = Collections.EMPTY_LIST;
        }
        return nodes;
    }
	
	/**
     * 做实际过滤的函数
     * 
     * @param nodeEvent 事件对象,里面有树节点信息
     */
    @Override
    public void buildTreeListFilter(final BuildTreeListFilterEvent nodeEvent) {
        super.buildTreeListFilter(nodeEvent);
        // The node id is compared as a string: "-1" for the root, otherwise a cloud or app id.
        final String nodeId = nodeEvent.getNodeId().toString();
        // Root shows the records of the apps the current user may use. A cloud node shows those of
        // that cloud's apps. Any other id is treated as an app id.
        List<String> userapps = PermissionServiceHelper.getUserBizApps(Long.valueOf(RequestContext.get().getUserId()));
        if ("-1".equals(nodeId)) {
        	nodeEvent.addQFilter(new QFilter(MODULE_COL, "in", userapps));
        }else if(this.isCloudNode(nodeId)) {//云
        	// Covers the cloud's apps that the user may use, as the tree shows them.
        	List<String> appIds = this.getBizIdsByCloudId(nodeId);
        	// Keeps only permitted apps, matching what the tree shows under that cloud. retainAll
        	// changes the list returned by getBizIdsByCloudId in place.
        	appIds.retainAll(userapps);
        	nodeEvent.addQFilter(new QFilter(MODULE_COL, "in", appIds));
        } else {// 应用
        	nodeEvent.addQFilter(new QFilter(MODULE_COL, "=", nodeId));
        }
        // 取消框架过滤数据，使用自定义过滤
        nodeEvent.setCancel(true);
    }

    private boolean isCloudNode(String nodeId) {
    	ORM orm = ORM.create();
    	// A node counts as a cloud when a bos_devportal_bizcloud record exists with that id as
    	// primary key.
    	return orm.exists(BIZ_CLOUD, nodeId);
	}

	/**
     * 获取应用的id
     * 
     * @param bizCloudId 所属的云
     * @return
     */
	private List<String> getBizIdsByCloudId(String bizCloudId) {
		QFilter[] filters = new QFilter[] { new QFilter("bizcloud", "=", bizCloudId) };
		ORM orm = ORM.create();
		// Selects only the id column of apps whose bizcloud is the given cloud.
		DynamicObjectCollection query = orm.query(BIZ_APP, "id",filters,"");

		if (query != null) {
			List<String> appIds = new ArrayList<>(query.size());
			query.forEach(dyo -> {
				appIds.add(dyo.getString("id"));
			});
			return appIds;
		}
		return Collections.EMPTY_LIST;
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		// The "save" toolbar item hands the selected record to the parent view rather than saving
		// it.
		if ("save".equals(key)) {
			this.returnData();
		}
	}
	
	private void returnData() {
		Map<String,Object> para = new HashMap<>();
		Map<String,Object> data = new HashMap<>();
		// The itemId, metaType and propertyName custom parameters are passed back unchanged, so
		// the parent can tell which item and property the value belongs to.
		para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
        para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
        // The map keys "Id", "Name", "Version", "JsPath" and "Module" are filled from the record's
        // ctlid, name, version, jspath and module fields.
        data.put("_Type_", "AssociatResource");
		BillList billList = (BillList) this.getView().getControl("billlistap");
        ListSelectedRow selectData = billList.getCurrentSelectedRowInfo();
		if (selectData != null) {
	        // The list primary key is cast to Long before the record is loaded from
	        // ide_associatresource.
	        long id = (Long) selectData.getPrimaryKeyValue();
	        DynamicObject ar = BusinessDataServiceHelper.loadSingle(id , ENTITY_ID);
	        data.put("Id",  ar.getString("ctlid"));
	        data.put("Name",  ar.getString("name"));
	        data.put("Version",  ar.getString("version"));
	        data.put("JsPath",  ar.getString("jspath"));
	        data.put("Module",  ar.getString("module"));
	        para.put("value", data);
			this.getView().returnDataToParent(para);
	        // The view closes only after the data has been returned, and the method returns so the
	        // error below is skipped.
	        this.getView().close();
			return;
		} 
		// Reached only when no row is selected.
		this.getView().showErrorNotification(new LocaleString("请选中一行.").toString());
	}
	
}
