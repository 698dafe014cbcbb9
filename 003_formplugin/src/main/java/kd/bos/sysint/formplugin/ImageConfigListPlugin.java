/*
 * List page for image system configurations (bas_imageconfig) that lets one record at a time be
 * enabled through the "tblenable" toolbar item. The enable field uses "A" for enabled and "B" for
 * disabled. Enabling sets every record to "B", then sets the chosen record to "A" and stamps its
 * modifytime. The list is sorted by modifytime descending, so after the refresh the newly enabled
 * system shows first. confirmCallBack repeats the same switch for a Yes answer. Reads go through
 * QueryServiceHelper, and writes go through ORM.
 */
package kd.bos.sysint.formplugin;

import java.sql.Timestamp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ImageConfigListPlugin extends AbstractListPlugin implements  ClickListener, IConfirmCallBack {
	private static final String BAS_IMAGECONFIG = "bas_imageconfig";
	private static final String ENABLE = "enable";
	private static final String BOS_SYSINTEG_FORMPLUGIN = "bos-sysinteg-formplugin";

	/* (non-Javadoc)
	 * @see kd.bos.form.plugin.AbstractFormPlugin#initialize()
	 */
	@Override
	public void initialize() {
		// 设置影像系统列表界面查询时按照修改时间降序呈现数据
		BillList list = (BillList) this.getControl("billlistap");
		// Newest change first; setSelectedEnable writes modifytime, so the system just enabled
		// sorts to the top after updateView.
		list.setOrderBy("modifytime desc");
		// 注册界面工具栏按钮监听事件
		this.addItemClickListeners("toolbarap");
	}

	/* (non-Javadoc)
	 * @see kd.bos.form.plugin.AbstractFormPlugin#itemClick(kd.bos.form.control.events.ItemClickEvent)
	 */
	@Override
	public void itemClick(ItemClickEvent e) {
		super.itemClick(e);
		String itemKey = e.getItemKey();
		// 启用影像系统
		if ("tblenable".equals(itemKey)) {
			enableImageSystem();
		}
	}

	// 启用影像系统
	private void enableImageSystem() {
		// 初始化影像系统列表界面视图
		IListView listView = (IListView) this.getView();
		// 当前选中行
		ListSelectedRowCollection selectedRows = listView.getSelectedRows();
		// Before the selection is checked, a table holding exactly one configuration has that
		// record enabled and the view refreshed. If that single record is also the selected row,
		// the steps below then find "A" and show the "already enabled" tip.
		ORM orm = ORM.create();
		// 查询影像配置信息
		DynamicObjectCollection imageSystems = orm.getByFilter(BAS_IMAGECONFIG, null);
		// 当表中只有一条数据时，启用
		if (imageSystems.size() == 1) {
			// 循环遍历
			for (DynamicObject imageSysInfo : imageSystems) {
				// 启用状态置为启用
				imageSysInfo.set(ENABLE, "A");
				orm.update(imageSysInfo);
			}
			this.getView().updateView();
		}
		// 校验当选中行数为空时，提示请选择一项，逻辑终止
		if(selectedRows.size() < 1)
		{
			// Fewer than one and more than one selected row each end with a tip; only exactly one
			// row reaches the enable steps.
			this.getView().showTipNotification(ResManager.loadKDString("请选择一项", "ImageConfigListPlugin_0", BOS_SYSINTEG_FORMPLUGIN));
			return;
		}
		else if(selectedRows.size() > 1)
		{
			this.getView().showTipNotification(ResManager.loadKDString("不支持批量操作，请重新选择数据", "ImageConfigListPlugin_1", BOS_SYSINTEG_FORMPLUGIN));
			return;
		}
		else if(selectedRows.size() == 1)
		{
			ListSelectedRow selectedRow = selectedRows.get(0);
			// Unboxing cast: the primary key must be a non-null Long.
			long id = (Long)selectedRow.getPrimaryKeyValue();
			//根据id查询影像配置信息
			DynamicObject imageSysInfo = getImageSysInfoById(id);
			// 影像系统信息为空时，提示获取影像系统信息失败！逻辑终止
			if(imageSysInfo==null)
			{
				this.getView().showTipNotification(ResManager.loadKDString("获取影像系统信息失败！影像系统：", "ImageConfigListPlugin_2", BOS_SYSINTEG_FORMPLUGIN) + id);
				return;
			}
			// The value is read from the query result of getImageSysInfoById, which selects the
			// enable field.
			String enableValue = (String)imageSysInfo.get(ENABLE);
			// 判断选中的影像系统启用状态是否已经是启用状态，如果已启用，逻辑终止
			if("A".equals(enableValue))
			{
				this.getView().showTipNotification(ResManager.loadKDString("该影像系统已启用", "ImageConfigListPlugin_3", BOS_SYSINTEG_FORMPLUGIN));
				return;
			}
			// The order matters: clearing every record first leaves the chosen one as the only
			// "A". In the reverse order, setAllDisable would reset the chosen record to "B" as
			// well.
			setAllDisable();
			setSelectedEnable(id);
			this.getView().showSuccessNotification(ResManager.loadKDString("该影像系统启用成功", "ImageConfigListPlugin_4", BOS_SYSINTEG_FORMPLUGIN));
			this.getView().updateView();
		}
	}

	// 弹出提示框监听事件
	public void confirmCallBack(MessageBoxClosedEvent e) {
		// The first selected row's key is read before the callback id and the result are checked,
		// so a selected row must exist whenever this runs.
		IListView listView = (IListView) this.getView();
		// 当前选中行
		ListSelectedRowCollection selectedRows = listView.getSelectedRows();
		ListSelectedRow selectedRow = selectedRows.get(0);
		long selectRowId = (Long)selectedRow.getPrimaryKeyValue();
		// 判断弹窗点击按钮结果
		if(e.getCallBackId().equals("callBackId"))
		{
			// Only callback id "callBackId" with a Yes result switches the enabled record; any
			// other answer changes nothing.
			int result = e.getResult().getValue();
			// 当提示框点击按钮结果是是时，历史启用配置修改为不启用状态，选中行设置为启用状态
			if(result == MessageBoxResult.Yes.getValue())
			{
				setAllDisable();
				setSelectedEnable(selectRowId);
				this.getView().updateView();
			}
		}
	}

	// 获取正在使用的影像系统对象
	private DynamicObject getImageSysInfoByWork() {
		// Returns the first record whose enable is "A", with only number and work loaded, or null
		// when no record is enabled.
		DynamicObject imageSysInfo = null;
		// 封装根据标识“启用”查询正在启用的影像系统对象过滤条件
		QFilter qFilter = new QFilter(ENABLE, "=", "A");
		QFilter[] qFilters = new QFilter[] { qFilter };
		// 查询影像配置信息
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(BAS_IMAGECONFIG,
				"number,work", qFilters);
		if (dynamicObjects.size() > 0) 
		{
			imageSysInfo = dynamicObjects.get(0);
		}
		return imageSysInfo;
	}
	

	// 根据id获取影像系统对象
	private DynamicObject getImageSysInfoById(long id) {
		DynamicObject imageSysInfo = null;
		// 创建过滤条件对象
		QFilter qFilter = new QFilter("id", "=", id);
		QFilter[] qFilters = new QFilter[] { qFilter };
		// 查询影像配置信息
		DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(
				BAS_IMAGECONFIG, "number,enable", qFilters);
		// Stays null when no record has this id; enableImageSystem reports that case with the id
		// appended.
		if (dynamicObjects.size() > 0) {
			imageSysInfo = dynamicObjects.get(0);
		}
		return imageSysInfo;
	}

	// 把所有影像系统配置的启用状态都修改为不启用状态
	private void setAllDisable() {
		ORM orm = ORM.create();
		// A null filter loads every configuration, and each record is saved with its own update
		// call.
		DynamicObjectCollection imageSystems = orm.getByFilter(BAS_IMAGECONFIG, null);
		// 循环遍历影像系统列表对象，修改各对象启用状态为不启用状态
		for (DynamicObject imageSysInfo : imageSystems) {
			imageSysInfo.set(ENABLE, "B");
			orm.update(imageSysInfo);
		}
	}

	// 修改当前选中影像系统的启用状态为启用状态
	private void setSelectedEnable(long id) {
		ORM orm = ORM.create();
		// 获取影像系统表中主键为当前选中行id的影像系统对象
		DynamicObject imageSysInfo = orm.getById(BAS_IMAGECONFIG, id);
		// 获取当前时间
		Timestamp modifyTime = new Timestamp(System.currentTimeMillis());
		// 设置启用状态及修改时间
		imageSysInfo.set(ENABLE,"A");
		// Only the enabled record gets a new modifytime; setAllDisable leaves the other records'
		// times unchanged.
		imageSysInfo.set("modifytime", modifyTime);
		orm.update(imageSysInfo);
		
	}
}
