// Stand-in for the platform's form metadata: a designed form's entity metadata and controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata {
	private final EntityMetadata entityMetadata = new EntityMetadata();
	private final List<ControlAp<?>> items = new ArrayList<>();
	private String mergeVersion;
	private Date modifyDate;

	public EntityMetadata getEntityMetadata() {
		return entityMetadata;
	}

	public List<ControlAp<?>> getItems() {
		return items;
	}

	public void addItem(ControlAp<?> item) {
		item.formMetadata = this;
		items.add(item);
	}

	public ControlAp<?> getItem(String id) {
		return items.stream().filter(item -> id.equals(item.getId())).findFirst().orElse(null);
	}

	public String getMergeVersion() {
		return mergeVersion;
	}

	public void setMergeVersion(String mergeVersion) {
		this.mergeVersion = mergeVersion;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
