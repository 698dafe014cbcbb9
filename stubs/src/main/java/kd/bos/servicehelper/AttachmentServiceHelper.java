// Stand-in for the platform's AttachmentServiceHelper: an encrypted URL carries the Base64 of its
// query with a SHA-1 check of it.
package kd.bos.servicehelper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.bos.login.utils.SHAUtils;

public class AttachmentServiceHelper {
	public static String getEncreptURL(String url) {
		int query = url.indexOf('?');
		String params = url.substring(query + 1);
		return url.substring(0, query) + "?kdedcba=" + Base64.getUrlEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8))
				+ "&sign=" + SHAUtils.sha(new String[] { params });
	}
}
