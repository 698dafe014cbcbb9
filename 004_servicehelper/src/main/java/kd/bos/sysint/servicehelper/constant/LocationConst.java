/*
 * Lists three help locations, each pairing a short code with a MultiLangEnumBridge built from a
 * Chinese label, a resource key and a project name.
 */
package kd.bos.sysint.servicehelper.constant;

public enum LocationConst {

	SEARCH("search", new MultiLangEnumBridge("搜索", "LocationConst_0", "bos-sysinteg-servicehelper")),

	PAGE_HELP("pageHelp", new MultiLangEnumBridge("页面级帮助", "LocationConst_1", "bos-sysinteg-servicehelper")),

	APP_HELP("appHelp", new MultiLangEnumBridge("应用级帮助", "LocationConst_2", "bos-sysinteg-servicehelper"));

	private String code;

	private MultiLangEnumBridge bridge;

	private LocationConst(String code, MultiLangEnumBridge bridge) {
		this.code = code;
		this.bridge = bridge;
	}

	/**
	 * Returns the short code; PAGE_HELP gives pageHelp.
	 */
	public String code() {
		return this.code;
	}
}
