/*
 * Stand-in for the 99盘 server: the shares of files and the mails it sends for its users, kept in
 * its store, and the web links that open publicly shared files over HTTP (served by Web under
 * /share/<owner id>/<file id>).
 *
 * A share is one plain record, shares/<share id>.properties:
 *   owner, ownerName   who shared (account id and name)
 *   file, path, name   which file: its id in the owner's tree (Server.fileId), its server path and
 *                      the share's name (the file's name, as the app passes it)
 *   audience, to       "public" (to empty), "friend" (to = the friend's account name) or
 *                      "community" (to = the community's id)
 *   time, description  when (yyyy-MM-dd HH:mm:ss, and millis) and with which description
 * A file keeps its id when renamed and loses it when deleted: records() gives each live share with
 * its file's current path, and leaves out the shares of deleted files.
 * A mail is mails/<n>.properties: from, to, subject, body, time.
 */
package com.melvilor.disk99.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class Shares {
	public static final String PUBLIC = "public";
	public static final String FRIEND = "friend";
	public static final String COMMUNITY = "community";

	private static File dir(String name) {
		return new File(Server.get().store, name);
	}

	/** Every share of a file that still exists, oldest first, with the file's current path. */
	public static List<Properties> records() {
		Server s = Server.get();
		synchronized (s) {
			List<Properties> list = new ArrayList<Properties>();
			File[] files = dir("shares").listFiles();
			if (files == null) {
				return list;
			}
			Arrays.sort(files, (a, b) -> Long.compare(number(a), number(b)));
			for (File f : files) {
				Properties p = Server.load(f);
				String path = s.pathOf(owner(p), Long.parseLong(p.getProperty("file")));
				if (path != null) {
					p.setProperty("path", path);
					list.add(p);
				}
			}
			return list;
		}
	}

	private static long number(File f) {
		return Long.parseLong(f.getName().substring(0, f.getName().indexOf('.')));
	}

	public static long owner(Properties share) {
		return Long.parseLong(share.getProperty("owner"));
	}

	/** The shares of the logged-in user's file at this path. */
	private static List<Properties> mine(String path) {
		Server s = Server.get();
		List<Properties> list = new ArrayList<Properties>();
		long id = s.fileId(s.myId(), path);
		for (Properties p : records()) {
			if (owner(p) == s.myId() && Long.parseLong(p.getProperty("file")) == id) {
				list.add(p);
			}
		}
		return list;
	}

	/** 0 when the logged-in user has this file, else the code to answer. */
	private static long check(String path) {
		Server s = Server.get();
		if (s.me() == null) {
			return Server.NOT_LOGGED_IN;
		}
		return s.file(path).exists() ? Server.OK : Server.NOT_EXIST;
	}

	/** Shares the logged-in user's file with an audience; a share of it to the same one is renewed. */
	static long share(String path, String name, String audience, String to, String description) {
		Server s = Server.get();
		synchronized (s) {
			long rc = check(path);
			if (rc != Server.OK) {
				return rc;
			}
			for (Properties p : mine(path)) {
				if (p.getProperty("audience").equals(audience) && p.getProperty("to").equals(to)) {
					new File(dir("shares"), p.getProperty("id") + ".properties").delete();
				}
			}
			Properties p = new Properties();
			p.setProperty("id", String.valueOf(s.next("shareId", 1)));
			p.setProperty("owner", String.valueOf(s.myId()));
			p.setProperty("ownerName", s.me().getProperty("name"));
			p.setProperty("file", String.valueOf(s.fileId(s.myId(), path)));
			p.setProperty("path", path);
			p.setProperty("name", name == null || name.length() == 0 ? path.substring(path.lastIndexOf('/') + 1) : name);
			p.setProperty("audience", audience);
			p.setProperty("to", to);
			long now = System.currentTimeMillis();
			p.setProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
			p.setProperty("millis", String.valueOf(now));
			p.setProperty("description", description == null ? "" : description);
			Server.save(new File(dir("shares"), p.getProperty("id") + ".properties"), p);
			return Server.OK;
		}
	}

	/** Ends every share of the logged-in user's file. */
	static long unshare(String path) {
		Server s = Server.get();
		synchronized (s) {
			long rc = check(path);
			if (rc != Server.OK) {
				return rc;
			}
			List<Properties> shares = mine(path);
			for (Properties p : shares) {
				new File(dir("shares"), p.getProperty("id") + ".properties").delete();
			}
			return shares.isEmpty() ? Server.NOT_EXIST : Server.OK;
		}
	}

	/** 1 when the logged-in user's file is shared, else 0. */
	static long status(String path) {
		synchronized (Server.get()) {
			return check(path) == Server.OK && !mine(path).isEmpty() ? 1 : 0;
		}
	}

	/** The latest share of the logged-in user's file, or null. */
	static Properties latest(String path) {
		synchronized (Server.get()) {
			Properties latest = null;
			if (check(path) == Server.OK) {
				for (Properties p : mine(path)) {
					if (latest == null || Long.parseLong(p.getProperty("millis")) >= Long.parseLong(latest.getProperty("millis"))) {
						latest = p;
					}
				}
			}
			return latest;
		}
	}

	/** The address that opens the logged-in user's file while it is shared to the public. */
	static long link(String path, StringBuffer out) {
		Server s = Server.get();
		synchronized (s) {
			long rc = check(path);
			if (rc != Server.OK) {
				return rc;
			}
			for (Properties p : mine(path)) {
				if (p.getProperty("audience").equals(PUBLIC)) {
					Web.get().context("/share/", WEB);
					out.append(Web.get().url("/share/" + p.getProperty("owner") + "/" + p.getProperty("file")));
					return Server.OK;
				}
			}
			return Server.NOT_EXIST;
		}
	}

	/** Opens a file shared to the public: /share/<owner id>/<file id>; a folder gives its names. */
	private static final HttpHandler WEB = new HttpHandler() {
		public void handle(HttpExchange exchange) throws IOException {
			String[] parts = exchange.getRequestURI().getPath().split("/");
			File file = null;
			synchronized (Server.get()) {
				for (Properties p : records()) {
					if (parts.length == 4 && p.getProperty("audience").equals(PUBLIC)
							&& p.getProperty("owner").equals(parts[2]) && p.getProperty("file").equals(parts[3])) {
						file = new File(Server.get().root(owner(p)), p.getProperty("path"));
					}
				}
			}
			if (file == null) {
				Web.send(exchange, 404, "没有这个分享".getBytes(StandardCharsets.UTF_8));
			} else if (file.isDirectory()) {
				Web.send(exchange, 200, String.join("\n", file.list()).getBytes(StandardCharsets.UTF_8));
			} else {
				exchange.getResponseHeaders().set("Content-Disposition",
						"attachment; filename*=UTF-8''" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20"));
				Web.send(exchange, 200, Files.readAllBytes(file.toPath()));
			}
		}
	};

	/** Sends a mail for the logged-in user: the server keeps it. */
	static long mail(String to, String subject, String body) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			Properties p = new Properties();
			p.setProperty("from", s.me().getProperty("name"));
			p.setProperty("to", to);
			p.setProperty("subject", subject);
			p.setProperty("body", body);
			p.setProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			Server.save(new File(dir("mails"), s.next("mail", 1) + ".properties"), p);
			return Server.OK;
		}
	}

	/** The mails the server has sent, oldest first. */
	public static List<Properties> mails() {
		synchronized (Server.get()) {
			List<Properties> list = new ArrayList<Properties>();
			for (long n = 1; new File(dir("mails"), n + ".properties").exists(); n++) {
				list.add(Server.load(new File(dir("mails"), n + ".properties")));
			}
			return list;
		}
	}
}
