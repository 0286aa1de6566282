/*
 * Stand-in for the servers the app reaches over HTTP, on a loopback port of this machine (JDK
 * HttpServer): the service that tells a client its outside address ("/ip", named by the setting
 * disk99.ipservice), and what later jobs serve from the server's store.
 */
package com.melvilor.disk99.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Web {
	private static Web web;
	private final HttpServer http;

	private Web() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/ip", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, 200, ("您的IP是: " + exchange.getRemoteAddress().getAddress().getHostAddress()).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/upgrade/", new Upgrade());
		http.start();
	}

	public static synchronized Web get() {
		if (web == null) {
			try {
				web = new Web();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return web;
	}

	/** The address of a path on this server. */
	public String url(String path) {
		return "http://127.0.0.1:" + http.getAddress().getPort() + path;
	}

	void context(String path, HttpHandler handler) {
		try {
			http.removeContext(path);
		} catch (IllegalArgumentException e) {
			// no context at this path yet
		}
		http.createContext(path, handler);
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
