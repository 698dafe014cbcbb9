// Stand-in for the platform designer's FormMetadataUtil: a control's metadata as a map.
package kd.bos.designer.dao;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FormMetadataUtil {
	public static Map<String, Object> controlApToMap(String modelType, ControlAp ctlAp) {
		return ctlAp.createControl();
	}
}
