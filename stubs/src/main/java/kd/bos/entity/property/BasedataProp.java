// Stand-in for the platform's BasedataProp: a reference to a record of the base entity, which the
// entity registry (T_BOS_ENTITYOBJECT) names by its id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.ORM;

public class BasedataProp extends DynamicProperty {
	private String baseEntityId;

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	@Override
	public String getRefEntity() {
		DynamicObject entity = baseEntityId == null ? null : ORM.create().getById("bos_entityobject", baseEntityId);
		return entity == null ? null : entity.getString("number");
	}
}
