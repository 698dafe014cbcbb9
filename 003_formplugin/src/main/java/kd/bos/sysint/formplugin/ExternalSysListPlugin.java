/*
 * List page for external systems whose "btnsyscfg" toolbar item opens the configuration form of
 * the one selected system as a modal window. itemClick sends that item to sysConfig. sysConfig
 * checks the selection and loads the system record through the cache. It takes the form id from
 * the number of the system's cfgpageid reference. It then looks for a bas_easconfig record linked
 * to the system, so that an existing configuration opens in edit status. Each failed check shows a
 * message and returns without opening anything.
 */
package kd.bos.sysint.formplugin;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ExternalSysListPlugin extends AbstractListPlugin {

	// 外部系统实体编号
	public static final String ENTITYID_EXTERNALSYS = "bas_externalsys";
	// 外部系统配置信息实体编号
	public static final String ENTITYID_EASCONFIG = "bas_easconfig";

	
	/**
	 * Resource project name passed with every message key to ResManager.loadKDString.
	 */
	private static final String BOS_SYSINTEG_FORMPLUGIN = "bos-sysinteg-formplugin";

	/* (non-Javadoc)
	 * @see kd.bos.form.plugin.AbstractFormPlugin#initialize()
	 */
	@Override
	public void initialize() {
		super.initialize();
	}

	/* (non-Javadoc)
	 * @see kd.bos.form.control.events.ItemClickListener#itemClick(kd.bos.form.control.events.ItemClickEvent)
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		// Only "btnsyscfg" has an action; any other toolbar key does nothing here.
		switch (evt.getItemKey()) {
		case "btnsyscfg":
			sysConfig();
			break;
		default:
			break;
		}
	}

	private void sysConfig() {
		// 当前选中行
		BillList grid = (BillList) this.getView().getControl("billlistap");
		ListSelectedRowCollection selectedRows = grid.getSelectedRows();
		// Both zero and several selected rows stop here; selecting two rows shows the prompt and
		// opens no form.
		if (selectedRows == null || selectedRows.size() != 1) {
			getView().showMessage(
					ResManager.loadKDString("请选择一个外部系统。", "ExternalSysListPlugin_0", BOS_SYSINTEG_FORMPLUGIN));
			return;
		}
		// 行业务数据ID
		Long externalSysID = (Long) selectedRows.get(0).getPrimaryKeyValue();
		DynamicObject externalSys = getExternalSys(externalSysID);
		if (externalSys == null) {
			getView().showMessage(
					ResManager.loadKDString("获取外部系统配置失败。外部系统：", "ExternalSysListPlugin_1", BOS_SYSINTEG_FORMPLUGIN)
							+ externalSysID);
			return;
		}
		// The form to open is named by the referenced cfgpageid record, not by the external system
		// record itself.
		DynamicObject cfgpage = externalSys.getDynamicObject("cfgpageid");
		if (cfgpage == null) {
			getView().showMessage(
					ResManager.loadKDString("请先配置外部系统配置页面。", "ExternalSysListPlugin_2", BOS_SYSINTEG_FORMPLUGIN));
			return;
		}
		String cfgpageid = cfgpage.getString("number");
		// A blank number gives the same prompt as a missing cfgpageid reference, since neither can
		// name a form.
		if (StringUtils.isBlank(cfgpageid)) {
			getView().showMessage(
					ResManager.loadKDString("请先配置外部系统配置页面。", "ExternalSysListPlugin_2", BOS_SYSINTEG_FORMPLUGIN));
			return;
		}
		BaseShowParameter formShowParameter = new BaseShowParameter();
		// 以自定义参数设置，使表单插件本身获取知道自己是否是以新窗口方式打开的
		formShowParameter.setCustomParam("isOpenNewWindow", true);
		// 配置页面标识
		formShowParameter.setFormId(cfgpageid);
		// 传递外部系统ID
		formShowParameter.setCustomParam("externalSysID", externalSysID);

		// 业务配置数据查询定位
		DynamicObject easConfig = BusinessDataServiceHelper.loadSingleFromCache(ENTITYID_EASCONFIG,
				new QFilter[] { new QFilter("externalsys", "=", externalSysID) });
		// When the system's configuration record is found, the form opens in edit status on that
		// record's primary key. The key is also passed as the "pkId" custom parameter.
		if (easConfig != null) {
			formShowParameter.setPkId(easConfig.getPkValue());
			formShowParameter.setCustomParam("pkId", easConfig.getPkValue());
			formShowParameter.setStatus(OperationStatus.EDIT);
		}
		// 以弹出框方式打开配置表单
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		// A failure while showing the form is reported with the same message as a missing system
		// record, with the id appended.
		try {
			this.getView().showForm(formShowParameter);
		} catch (Exception e) {
			getView().showMessage(
					ResManager.loadKDString("获取外部系统配置失败。外部系统：", "ExternalSysListPlugin_1", BOS_SYSINTEG_FORMPLUGIN)
							+ externalSysID);
		}
	}

	/**
	 * Loads the bas_externalsys record by primary key through the cache; sysConfig treats a null
	 * result as "not found".
	 */
	private static DynamicObject getExternalSys(Long externalSysID) {
		// 行业务配置数据
		return BusinessDataServiceHelper.loadSingleFromCache(externalSysID,
				ENTITYID_EXTERNALSYS);
	}

}
