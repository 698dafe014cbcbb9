/*
 * Edit form plugin for a resource reference record (entity ide_associatresource). After data
 * binding, it fills the "module" combo with the apps the current user has permission for. Each
 * option's caption is the app's cloud name and app name joined by an underscore. Before a save, it
 * cancels the operation when another record already uses the same ctlid.
 */
package kd.bos.ext.form.plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 绑定资源引用编辑插件
 */
public class AssociatResourceEditPlugin extends AbstractBillPlugIn {

	/**
	 * Field key read from the model, and also the column used to look for duplicates.
	 */
	private static final String ID_KEY = "ctlid";
    private static final String ENTITY_ID = "ide_associatresource";
		
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Runs after binding so the combo items are set on the control of the loaded form.
		this.initCombModule();
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		FormOperate fo = (FormOperate)evt.getSource();
		if ("save".equals(fo.getOperateKey())) {
			//检查ID时候是否已经存在
			String id = (String)this.getModel().getValue(ID_KEY);
			ORM orm = ORM.create();
			// Another ide_associatresource record with the same ctlid cancels the save.
			Object pk = this.getModel().getDataEntity().getPkValue();
			// Loads every record with this ctlid and ignores the one with the current primary key,
			// so saving an existing record again is not counted as a duplicate.
			boolean exists = orm.getByFilter(ENTITY_ID, new QFilter[] { new QFilter(ID_KEY, "=", id) }).stream()
					.anyMatch(record -> !record.getPkValue().equals(pk));
			if (exists) {
				evt.setCancel(true);
				this.getView().showErrorNotification(new LocaleString("id已经存在").toString());
			}
		}
	}
	
	/**
     * 从当前用户动态获取应用
     */
    private void initCombModule(){
    	ComboEdit comboEdit = (ComboEdit)this.getView().getControl("module");
    	comboEdit.setComboItems(this.getUserApps());
    }
    
    /**
     * 获取当前用户有访问权限的应用
     */
    private List<ComboItem> getUserApps() {
    	// Permitted app ids for the current user; an app outside this list, or a null list, gets
    	// no combo item.
    	List<String> userapps = PermissionServiceHelper.getUserBizApps(Long.valueOf(RequestContext.get().getUserId()));
		DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
		if (apps != null) {
			List<ComboItem> items = new ArrayList<>(apps.size());
			apps.forEach(dyo -> {
				String id = dyo.getString("ID");
				String name = dyo.getString("NAME");
				if (userapps != null && userapps.contains(id)) {
					// One cloud lookup per permitted app, used only to build the caption, e.g.
					// "cloudName_appName", while the item value stays the app id.
					DynamicObject cloud = BizCloudServiceHelp.getBizCloudByAppID(id);
					String cloudName = cloud.getString("name");
					items.add(new ComboItem(new LocaleString(cloudName + "_" + name), id));
				}
			});
			return items;
		}
		// Used only when the app list itself is null.
		return Collections.EMPTY_LIST;
    }
	
}
