/*
 * Scheduled task whose run only calls SysIntegrationServiceHelper.updateAllAppFeatures, ignoring
 * the request context and the params map.
 */
package kd.bos.sysint.servicehelper;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;

public class UpdateAllAppFeaturesTask extends AbstractTask {

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		SysIntegrationServiceHelper.updateAllAppFeatures();
	}

}
