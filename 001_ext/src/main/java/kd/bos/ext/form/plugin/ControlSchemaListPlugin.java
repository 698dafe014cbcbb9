/*
 * List plugin for control schemas (ide_controlschema). A delete is cancelled when any selected
 * schema belongs to a different developer than the current one. The "returndata" toolbar item
 * sends the selected schema's id, developer, module and name back to the parent view, along with
 * the caller's item and property parameters, and closes the view.
 */
package kd.bos.ext.form.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ISVServiceHelper;

public class ControlSchemaListPlugin extends AbstractListPlugin {
	/**
	 * Toolbar item key that triggers returnData.
	 */
	private static final String KEY_RETURNDATA = "returndata";
	private static final String KEY_BILL_ID = "ide_controlschema";
	private static final String KEY_SCHEMA_ID = "schemaid";
	private static final String KEY_SCHEMA_NAME = "schemaname";
	private static final String KEY_ISV_ID = "isvid";
	private static final String KEY_MODULE_ID = "moduleid";
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		if (KEY_RETURNDATA.equals(key)) {
			this.returnData();
		}
	}
	
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		FormOperate fo = (FormOperate)evt.getSource();
		String opKey = fo.getOperateKey();
		
		if("delete".equals(opKey))
		{
			// A null or empty selection skips the check and lets the delete proceed.
			ListSelectedRowCollection collection = evt.getListSelectedData();
			if (collection != null && collection.size() > 0)
			{
				// Every selected row is checked; one schema of another developer cancels the delete.
				for (ListSelectedRow row : collection)
				{
					// The primary key is a Long, and it is passed to loadSingle as its decimal
					// string.
					String fid = Long.toString((Long)row.getPrimaryKeyValue());
					DynamicObject dObject = BusinessDataServiceHelper.loadSingle(fid, KEY_BILL_ID);
					// A row whose record is not found is not checked.
					if (dObject != null)
					{
						String isvId = dObject.getString(KEY_ISV_ID);
						// Compares the record's isvid with the current developer id, ignoring
						// case.
						if (!ISVServiceHelper.getISVInfo().getId().equalsIgnoreCase(isvId))
						{
							evt.setCancel(true);
							this.getView().showTipNotification("不能删除其他开发商的控件方案", 3000);
							// Stops at the first foreign schema, so only one notification is
							// shown.
							return;
						}
					}
				}
			}
		}
	}
	
	private void returnData() {
		Map<String,Object> para = new HashMap<>();
		// Echoes the caller's custom parameters so the parent can match the returned value to its
		// item and property.
		para.put("itemId", this.getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", this.getView().getFormShowParameter().getCustomParams().get("metaType"));
        para.put("propertyName", this.getView().getFormShowParameter().getCustomParams().get("propertyName"));

		BillList billList = (BillList) this.getView().getControl("billlistap");
        ListSelectedRow selectData = billList.getCurrentSelectedRowInfo();
		if (selectData != null) {
	        long id = (Long) selectData.getPrimaryKeyValue();
	        DynamicObject schema = BusinessDataServiceHelper.loadSingle(id , KEY_BILL_ID);
	        // Map keys are camel case, e.g. "schemaId", while the record fields are lower case,
	        // e.g. "schemaid".
	        Map<String, String> data = new HashMap<String, String>();
	        data.put("schemaId",  schema.getString(KEY_SCHEMA_ID));
	        data.put("isvId",  schema.getString(KEY_ISV_ID));
	        data.put("moduleId",  schema.getString(KEY_MODULE_ID));
	        data.put("schemaName",  schema.getString(KEY_SCHEMA_NAME));
	        para.put("value", data);
			this.getView().returnDataToParent(para);
	        // The view closes after the data is returned. The early return skips the error
	        // notification below, which is shown only when no row is selected.
	        this.getView().close();
			return;
		} 
		this.getView().showErrorNotification(new LocaleString("请选中一行.").toString());
	}
}
