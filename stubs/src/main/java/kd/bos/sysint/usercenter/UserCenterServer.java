// Stand-in for the user centre server: a small HTTP server on a free localhost port. It issues an
// access token to a client whose request carries the right SHA-1 signature, and an auth code to a
// holder of a token it issued.
package kd.bos.sysint.usercenter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.bos.login.utils.SHAUtils;

public class UserCenterServer {
	private final HttpServer server;
	private final String clientId;
	private final String secret;
	private final int expiresIn;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final AtomicInteger tokenRequests = new AtomicInteger();

	public UserCenterServer(String clientId, String secret, int expiresIn) throws IOException {
		this.clientId = clientId;
		this.secret = secret;
		this.expiresIn = expiresIn;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/clouderp/access_token", exchange -> answer(exchange, accessToken(
				params(exchange.getRequestURI().getRawQuery()))));
		server.createContext("/auth/user/auth_code", exchange -> answer(exchange, authCode(
				params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)))));
		server.start();
	}

	/** The base address, as http://127.0.0.1:port */
	public String getHost() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public int getTokenRequests() {
		return tokenRequests.get();
	}

	public void stop() {
		server.stop(0);
	}

	private Map<String, Object> accessToken(Map<String, String> p) {
		tokenRequests.incrementAndGet();
		String signature = SHAUtils.sha(new String[] { clientId + secret + p.get("uid") + p.get("prod_inst_code")
				+ p.get("timestamp") });
		if (!clientId.equals(p.get("client_id")) || !signature.equals(p.get("signiture"))) {
			return Map.of("errcode", 40001, "description", "invalid signature");
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		return Map.of("errcode", 0, "data", Map.of("access_token", token, "expires_in", expiresIn));
	}

	private Map<String, Object> authCode(Map<String, String> p) {
		if (!tokens.contains(p.get("access_token"))) {
			return Map.of("errcode", 40002, "description", "invalid access token");
		}
		return Map.of("errcode", 0, "data", Map.of("auth_code", UUID.randomUUID().toString(), "target_id",
				p.get("target_id")));
	}

	private static Map<String, String> params(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	private static void answer(HttpExchange exchange, Map<String, Object> body) throws IOException {
		byte[] bytes = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
