// Stand-in for the management-centre service: it keeps the web client files it was sent.
package kd.bos.dc.mc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.mc.webclient.WebClientFiles;

public class LoginMCService {
	private static final List<WebClientFiles> SENT = new CopyOnWriteArrayList<>();

	public static LoginMCService create() {
		return new LoginMCService();
	}

	public void setWebClientFiles(WebClientFiles files) {
		SENT.add(files);
	}

	public static List<WebClientFiles> getSentFiles() {
		return SENT;
	}
}
