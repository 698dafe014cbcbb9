/*
 * Dialog for editing key/value configuration items in an entry grid. afterCreateNewData fills the
 * rows from the "value" show parameter, which arrives either as a list or as a JSON string.
 * Clicking btnok makes returnData validate the rows and return them to the parent, along with
 * itemId, metaType and propertyName taken from the same parameters, and then close the dialog.
 */
package kd.bos.ext.form.plugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CustomerCtrlConfigPlugin extends AbstractFormPlugin {

private static final String EntityKey = "entryentity";
	
	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners("btnok");
	}
	@Override
	public void click(EventObject evt) {
		Control control = (Control)evt.getSource();
		String key = control.getKey();
		if ("btnok".equalsIgnoreCase(key)) {
			returnData();
		}
	}
	
	/**
	 * Rows are checked in order, and the first duplicate or blank key/value stops the return with
	 * an error, leaving the dialog open. An empty grid just closes without returning data.
	 */
	private void returnData() {
		DynamicObjectCollection doc = this.getModel().getEntryEntity(EntityKey);
		if(doc!=null && doc.size()>0){
			List<String> keyList = new ArrayList<String>();
			for(DynamicObject dy:doc){
				String key = dy.getString("fkey");
				String value = dy.getString("fvalue");
				if(keyList.contains(key)){
					this.getView().showErrorNotification(new LocaleString("属性名不能重复.").toString());
					return;
				}else{
					keyList.add(key);
				}
				
				if(StringUtils.isBlank(key) || StringUtils.isBlank(value)){
					this.getView().showErrorNotification(new LocaleString("属性名或属性值不能为空.").toString());
					return;
				}
			}
			
			Map<String,Object> para = new HashMap<String,Object>();
			para.put("itemId",this.getView().getFormShowParameter().getCustomParams().get("itemId"));
			para.put("metaType",this.getView().getFormShowParameter().getCustomParams().get("metaType"));
			para.put("propertyName",this.getView().getFormShowParameter().getCustomParams().get("propertyName"));
			
			List<Map<String,String>> data = new ArrayList<Map<String,String>>(doc.size());
			Map<String,String> map = null;
			// Each row becomes a map with key, value and _Type_ "ConfigItem". The parent receives
			// the list under "value".
			for(DynamicObject dy:doc){
				map = new HashMap<String,String>();
				map.put("key", dy.getString("fkey"));
				map.put("value", dy.getString("fvalue"));
				map.put("_Type_", "ConfigItem");
				data.add(map);
			}
			
			para.put("value", data);
			
			this.getView().returnDataToParent(para);
			this.getView().close();
		}else{
			this.getView().close();
		}
		
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void afterCreateNewData(EventObject e) {
		List<Map<String,String>> valueList = null;
		Object value = this.getView().getFormShowParameter().getCustomParams().get("value");
		// The value is a List when passed as an object, and otherwise a JSON string of a list of
		// key/value maps.
		if(StringUtils.isNotBlank(value)){
			if(value instanceof List){
				valueList = (List<Map<String,String>>)value ;
			}else{
				valueList =(List<Map<String,String>>)SerializationUtils.fromJsonString((String)value, List.class);
			}
		}
		
		if(valueList!=null && valueList.size()>0){
			int i =0;
			// Rows are created in one batch, and rowIndexes maps the i-th item to its new row.
			int[] rowIndexes = this.getModel().batchCreateNewEntryRow(EntityKey, valueList.size());
			for(Map<String,String> map : valueList){
				this.getModel().setValue("fkey", map.get("key"), rowIndexes[i]);
				this.getModel().setValue("fvalue", map.get("value"), rowIndexes[i]);
				i++;
			}
		}
		
	}
}
