/*
 * Stand-in for the 99盘 server and for the local state of the native library 99pan_jni, which can't be
 * had here. Its store is one folder, named by the system property disk99.store (default
 * target/standin-store): the accounts, the remembered account, each user's file tree as real files and
 * folders, and the records of shares, friends and communities. The library's session (who is logged
 * in), its handles for the holder objects and its callbacks live in memory, as in the library.
 */
package com.melvilor.disk99.standin;

import com.melvilor.disk99.NativeJNI.Netstorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Server {
	public static final long OK = 0;
	public static final long NOT_EXIST = 0x80000003L;
	public static final long EXIST = 0x80000004L;
	public static final long NO_USER = 0x80000007L;
	public static final long BAD_PASSWORD = 0x80000008L;
	public static final long NETWORK = 0x80000011L;
	public static final long BAD_NAME = 0x80000013L;
	public static final long NOT_LOGGED_IN = 0x80000018L;
	public static final long MAIL_EXIST = 0x80000041L;

	private static Server server;

	public final File store;
	/** The account logged in, or null. */
	String session;
	/** The app's Netstorage, which the library calls back. */
	Netstorage callbackTarget;
	private final Map<Long, Object> handles = new HashMap<Long, Object>();
	private long nextHandle = 2;
	private ExecutorService callbacks = Executors.newSingleThreadExecutor(daemon("standin-callback"));
	final Transfers transfers = new Transfers(this);

	private Server() {
		store = new File(System.getProperty("disk99.store", "target/standin-store"));
		store.mkdirs();
	}

	public static synchronized Server get() {
		if (server == null) {
			server = new Server();
		}
		return server;
	}

	/** A new process: the library's memory is gone; with wipe, the server's store too (a new install and server). */
	public static synchronized void reset(boolean wipe) {
		if (server != null) {
			server.callbacks.shutdownNow();
			server.transfers.close();
		}
		server = null;
		if (wipe) {
			delete(get().store);
			get().store.mkdirs();
		}
	}

	// ---- accounts ----

	File accountFile(String name) {
		return new File(store, "accounts/" + name + ".properties");
	}

	/** The account with this name or e-mail address, or null. */
	synchronized Properties account(String nameOrMail) {
		if (nameOrMail == null || nameOrMail.length() == 0) {
			return null;
		}
		if (accountFile(nameOrMail).exists()) {
			return load(accountFile(nameOrMail));
		}
		for (Properties p : accounts()) {
			if (nameOrMail.equalsIgnoreCase(p.getProperty("email"))) {
				return p;
			}
		}
		return null;
	}

	synchronized Properties account(long userId) {
		for (Properties p : accounts()) {
			if (Long.parseLong(p.getProperty("id")) == userId) {
				return p;
			}
		}
		return null;
	}

	synchronized List<Properties> accounts() {
		List<Properties> list = new ArrayList<Properties>();
		File[] files = new File(store, "accounts").listFiles();
		if (files != null) {
			for (File f : files) {
				list.add(load(f));
			}
		}
		return list;
	}

	synchronized void saveAccount(Properties p) {
		save(accountFile(p.getProperty("name")), p);
	}

	/** The logged-in account, or null. */
	synchronized Properties me() {
		return session == null ? null : account(session);
	}

	synchronized long myId() {
		Properties me = me();
		return me == null ? 0 : Long.parseLong(me.getProperty("id"));
	}

	/** The account the library remembers from its last login, or null. */
	synchronized String remembered() {
		Properties p = load(new File(store, "remembered.properties"));
		return p.getProperty("name");
	}

	/** null forgets the remembered account. */
	synchronized void remember(String name) {
		Properties p = new Properties();
		if (name != null) {
			p.setProperty("name", name);
		}
		save(new File(store, "remembered.properties"), p);
	}

	/** The next number of a counter kept in the store (user ids, file ids...). */
	synchronized long next(String counter, long first) {
		File f = new File(store, "counters.properties");
		Properties p = load(f);
		long n = Long.parseLong(p.getProperty(counter, String.valueOf(first)));
		p.setProperty(counter, String.valueOf(n + 1));
		save(f, p);
		return n;
	}

	// ---- files ----

	/** The folder that holds a user's tree. */
	File root(long userId) {
		File root = new File(store, "files/" + userId);
		root.mkdirs();
		return root;
	}

	/** The real file behind a server path ("/", "/a/b") of the logged-in user. */
	synchronized File file(String jniPath) {
		return new File(root(myId()), jniPath);
	}

	/** The real file behind a server path of a named user, for files the user keeps there from another client. */
	public synchronized File file(String userName, String jniPath) {
		return new File(root(Long.parseLong(account(userName).getProperty("id"))), jniPath);
	}

	/** The file ids of a user's tree: server path to id. */
	private File idsFile(long userId) {
		return new File(store, "files/" + userId + ".ids");
	}

	/** The id of a user's file, given the first time it is asked for. */
	synchronized long fileId(long userId, String jniPath) {
		Properties ids = load(idsFile(userId));
		String id = ids.getProperty(jniPath);
		if (id == null) {
			id = String.valueOf(next("fileId", 1001));
			ids.setProperty(jniPath, id);
			save(idsFile(userId), ids);
		}
		return Long.parseLong(id);
	}

	/** The server path of a user's file id, or null. */
	synchronized String pathOf(long userId, long fileId) {
		Properties ids = load(idsFile(userId));
		for (String path : ids.stringPropertyNames()) {
			if (ids.getProperty(path).equals(String.valueOf(fileId)) && new File(root(userId), path).exists()) {
				return path;
			}
		}
		return null;
	}

	/** Moves the ids of a path and everything under it to a new path (rename), or drops them (newPath null). */
	synchronized void moveIds(long userId, String oldPath, String newPath) {
		Properties ids = load(idsFile(userId));
		for (String path : ids.stringPropertyNames()) {
			if (path.equals(oldPath) || path.startsWith(oldPath + "/")) {
				String id = (String) ids.remove(path);
				if (newPath != null) {
					ids.setProperty(newPath + path.substring(oldPath.length()), id);
				}
			}
		}
		save(idsFile(userId), ids);
	}

	// ---- handles and callbacks ----

	/** Binds a holder object's m_pointer to data the library keeps. */
	synchronized long handle(Object data) {
		long h = nextHandle++;
		handles.put(h, data);
		return h;
	}

	synchronized Object data(long handle) {
		return handles.get(handle);
	}

	/** Calls the app back, later and from the library's own thread, as the library does. */
	void callback(final int msgId, final int result, final String path, final long cookie) {
		final Netstorage target = callbackTarget;
		if (target == null) {
			return;
		}
		callbacks.execute(new Runnable() {
			public void run() {
				target.nativecallback(msgId, result, path, cookie);
			}
		});
	}

	// ---- plain storage ----

	static Properties load(File f) {
		Properties p = new Properties();
		if (f.exists()) {
			try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
				p.load(r);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return p;
	}

	static void save(File f, Properties p) {
		f.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			p.store(w, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	static java.util.concurrent.ThreadFactory daemon(final String name) {
		return new java.util.concurrent.ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	// ---- what happens outside the app, played by a test ----

	/** The server goes down: the library reports it (MsgID 3, 2) and drops running transfers. */
	public void stop() {
		transfers.connection(false);
	}

	/** The server is back (MsgID 3, 4). */
	public void start() {
		transfers.connection(true);
	}

	/** The account logged in here logs in from another device: this session is kicked out (MsgID 3, 16). */
	public void loginElsewhere() {
		transfers.kickOut();
	}

	/** The connection hangs without breaking: running transfers stop moving until the app resumes them. */
	public void stall() {
		transfers.stall();
	}
}
