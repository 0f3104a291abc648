// Stand-in for the game's login token server (not available here), on 127.0.0.1 at the port of the
// URL it is given. For the form that UserWrapper posts after an SDK sign-in, it issues a new token
// when the user id (ext1), session id (ext2), uapi key and secret are all there, and refuses it
// when one is missing.
package com.torrerex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginTokenServer {
	private static final String[] REQUIRED = { "ext1", "ext2", "uapi_key", "uapi_secret" };
	private final HttpServer mServer;
	private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();

	public LoginTokenServer(String url) throws IOException {
		URL address = new URL(url);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", address.getPort()), 0);
		mServer.createContext(address.getPath(), new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer = answer(readForm(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		mServer.start();
	}

	/** The token last issued to the user, null when none was. */
	public String getToken(String userId) {
		return mTokens.get(userId);
	}

	public void stop() {
		mServer.stop(0);
	}

	private String answer(Map<String, String> form) {
		for (String field : REQUIRED) {
			if (form.get(field) == null || form.get(field).isEmpty()) {
				return "{\"status\":\"fail\"}";
			}
		}
		String token = UUID.randomUUID().toString();
		mTokens.put(form.get("ext1"), token);
		return "{\"status\":\"ok\",\"ext\":\"" + token + "\"}";
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n = in.read(chunk); n != -1; n = in.read(chunk)) {
			body.write(chunk, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			String[] nameValue = pair.split("=", 2);
			if (nameValue.length == 2) {
				form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
			}
		}
		return form;
	}
}
