// Stand-in for the platform's HttpClientUtils: real HTTP through the JDK's client.
package kd.bos.util;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

public class HttpClientUtils {
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private static String form(Map<String, Object> body) {
		return body.entrySet().stream().map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "="
				+ URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
	}

	private static String send(HttpRequest.Builder request, Map<String, String> header) throws IOException {
		header.forEach(request::header);
		try {
			return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString()).body();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	/** Sends the body as the query string. */
	public static String get(String url, Map<String, String> header, Map<String, Object> body) throws IOException {
		return send(HttpRequest.newBuilder(URI.create(url + "?" + form(body))).GET(), header);
	}

	/** Sends the body as a form. */
	public static String post(String url, Map<String, String> header, Map<String, Object> body) throws IOException {
		return send(HttpRequest.newBuilder(URI.create(url)).POST(HttpRequest.BodyPublishers.ofString(form(body))), header);
	}
}
