package kd.bos.sysint.servicehelper.constant;

/**
 * The multi-language text of an enum constant: its default text, resource id and resource project.
 */
public class MultiLangEnumBridge {
	private final String description;
	private final String resourceID;
	private final String systemType;

	public MultiLangEnumBridge(String description, String resourceID, String systemType) {
		this.description = description;
		this.resourceID = resourceID;
		this.systemType = systemType;
	}
}
