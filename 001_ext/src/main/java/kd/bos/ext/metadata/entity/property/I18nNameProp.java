package kd.bos.ext.metadata.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.TextProp;

/**
 * The runtime property of an international name field: whether it is in simple mode, and the keys
 * of the segments of the name entities bound to it.
 */
public class I18nNameProp extends TextProp {
	private boolean simpleModeId;
	private final List<String> nameSegKeyList = new ArrayList<>();

	public boolean isSimpleModeId() {
		return simpleModeId;
	}

	public void setSimpleModeId(boolean simpleModeId) {
		this.simpleModeId = simpleModeId;
	}

	public List<String> getNameSegKeyList() {
		return nameSegKeyList;
	}
}
