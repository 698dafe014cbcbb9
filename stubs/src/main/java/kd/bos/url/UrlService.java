// Stand-in for the platform's UrlService: attachment URLs start at the setting attachment.url.base.
package kd.bos.url;

public class UrlService {
	public static String getAttachmentFullUrl(String path) {
		return System.getProperty("attachment.url.base", "http://localhost:8080/ierp") + "/attachment/download.do?path=" + path;
	}
}
