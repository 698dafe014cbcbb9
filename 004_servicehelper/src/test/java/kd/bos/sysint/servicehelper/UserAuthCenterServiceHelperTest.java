/*
 * Tests UserAuthCenterServiceHelper against a local UserCenterServer started once for the class
 * with client "client", secret "secret" and tokens valid for 3600 seconds, and stopped afterwards.
 * It checks that a fresh token is fetched once, that an auth code can be obtained with it, and
 * that an error answer comes back without data. It also checks that blank parameters, an
 * unreachable host or an unknown token give empty maps.
 */
package kd.bos.sysint.servicehelper;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.sysint.usercenter.UserCenterServer;

class UserAuthCenterServiceHelperTest {
	private static UserCenterServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new UserCenterServer("client", "secret", 3600);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	@Test
	void accessTokenIsFetchedOnceWhileFresh() {
		// The request counter is shared by all tests, so the check compares it with its value
		// before this test.
		int before = server.getTokenRequests();
		Map<String, Object> answer = UserAuthCenterServiceHelper.getUserCenterAccessToken("client", "secret", "u1", "inst", server.getHost());
		Map<String, Object> data = (Map<String, Object>) answer.get("data");
		assertEquals(3600, data.get("expires_in"));
		String token = (String) data.get("access_token");
		assertNotNull(token);
		// The same arguments while the token is fresh give an equal answer with one request in
		// all.
		assertEquals(answer, UserAuthCenterServiceHelper.getUserCenterAccessToken("client", "secret", "u1", "inst", server.getHost()));
		assertEquals(before + 1, server.getTokenRequests());

		Map<String, Object> code = UserAuthCenterServiceHelper.getAuthCodeInfo(token, server.getHost(), "client", "u1");
		assertNotNull(((Map<String, Object>) code.get("data")).get("auth_code"));
	}

	@Test
	void wrongSignatureGivesTheAnswerWithoutData() {
		// The server rejects the wrong secret with errcode 40001, and the helper passes that
		// answer on without data.
		Map<String, Object> answer = UserAuthCenterServiceHelper.getUserCenterAccessToken("client", "wrong", "u2", "inst", server.getHost());
		assertEquals(40001, answer.get("errcode"));
		assertNull(answer.get("data"));
	}

	@Test
	void blankParametersAndUnreachableHostGiveEmptyMaps() {
		// Blank parameters and a host on port 1 give an empty map instead of throwing.
		assertTrue(UserAuthCenterServiceHelper.getUserCenterAccessToken("", "secret", "u3", "inst", server.getHost()).isEmpty());
		assertTrue(UserAuthCenterServiceHelper.getUserCenterAccessToken("client", "secret", "u3", "inst", "http://127.0.0.1:1").isEmpty());
		assertTrue(UserAuthCenterServiceHelper.getAuthCodeInfo(" ", server.getHost(), "client", "u3").isEmpty());
		assertTrue(UserAuthCenterServiceHelper.getAuthCodeInfo("token", server.getHost(), "client", null).isEmpty());
		assertTrue(UserAuthCenterServiceHelper.getAuthCodeInfo("token", "http://127.0.0.1:1", "client", "u3").isEmpty());
		// An answer without data: the token was never issued.
		assertTrue(UserAuthCenterServiceHelper.getAuthCodeInfo("unknown", server.getHost(), "client", "u3").isEmpty());
	}
}
