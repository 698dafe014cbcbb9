// Stand-in for the platform's developer (ISV) service: the current developer id is the setting
// isv.id.
package kd.bos.servicehelper;

public class ISVServiceHelper {
	public static class ISVInfo {
		private final String id;

		ISVInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static ISVInfo getISVInfo() {
		return new ISVInfo(System.getProperty("isv.id", "isvdev"));
	}
}
