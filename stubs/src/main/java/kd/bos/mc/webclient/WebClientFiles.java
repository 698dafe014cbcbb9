// Stand-in for the management centre's WebClientFiles: files pushed for a tenant and developer.
package kd.bos.mc.webclient;

import java.util.List;

public class WebClientFiles {
	private String dcid;
	private String isv;
	private String keys;
	private String tenantId;
	private List<File> files;

	public String getDcid() {
		return dcid;
	}

	public void setDcid(String dcid) {
		this.dcid = dcid;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getKeys() {
		return keys;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}
}
