/*
 * Stand-in for the app's upgrade server, on Web's loopback server under "/upgrade/" (the setting
 * disk99.upgrade names its version document). What it has published is kept in the store's folder
 * "upgrade": the version document "version.xml" (GBK, <update><version>N</version><url>...</url></update>)
 * and the package it points at; before anything is published it has no document.
 */
package com.melvilor.disk99.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Upgrade implements HttpHandler {
	/** The size of a published package. */
	public static final int PACKAGE_SIZE = 256 * 1024;
	/** While set, a package download stops halfway until the line comes back. */
	private static volatile CountDownLatch stalled;

	private static File dir() {
		return new File(Server.get().store, "upgrade");
	}

	/** The server publishes the app's version N: its version document and its package. */
	public static void publish(int version) throws IOException {
		stalled = null;
		dir().mkdirs();
		String apk = "disk99-" + version + ".apk";
		byte[] bytes = new byte[PACKAGE_SIZE];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		try (OutputStream out = new FileOutputStream(new File(dir(), apk))) {
			out.write(bytes);
		}
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<update>\n<version>" + version + "</version>\n<url>"
				+ Web.get().url("/upgrade/" + apk) + "</url>\n</update>\n";
		Files.write(new File(dir(), "version.xml").toPath(), xml.getBytes(Charset.forName("GBK")));
	}

	/** The line to the upgrade server stalls: package downloads stop halfway until {@link #resume()}. */
	public static void stall() {
		stalled = new CountDownLatch(1);
	}

	public static void resume() {
		if (stalled != null) {
			stalled.countDown();
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		File f = new File(dir(), exchange.getRequestURI().getPath().substring("/upgrade/".length()));
		if (!f.isFile()) {
			Web.send(exchange, 404, new byte[0]);
			return;
		}
		byte[] body = Files.readAllBytes(f.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			CountDownLatch line = f.getName().endsWith(".apk") ? stalled : null;
			if (line != null) {
				out.write(body, 0, body.length / 2);
				out.flush();
				line.await(60, TimeUnit.SECONDS);
				out.write(body, body.length / 2, body.length - body.length / 2);
			} else {
				out.write(body);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
