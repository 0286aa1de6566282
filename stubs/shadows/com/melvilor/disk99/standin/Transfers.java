/*
 * Stand-in for the native library 99pan_jni: its transfers and the state of its connection. A download
 * copies a file of the user's tree in the server's store to the local path the app gives, an upload
 * copies a local file into the tree; the bytes move on a worker thread of the library at the pace of a
 * modest connection (about 1 MB/s), so that the app can follow the progress and pause, resume and cancel
 * a transfer under its cookie. The end is reported through the app's nativecallback: MsgID 1 (download)
 * or 2 (upload), Result 0 done, 26 stopped, 27 cancelled, any other code a failure. The file is complete
 * before the callback: downloads are written aside and moved into place, uploads stand in the next
 * listing. Connection events go out as MsgID 3 when they happen to the server (Server's switches): 2
 * when it goes down (running transfers are dropped; the app starts them again), 4 when it is back, 16
 * when the same account logs in elsewhere (this session and its transfers end).
 */
package com.melvilor.disk99.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.LongBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

class Transfers {
	static final int DOWNLOAD = 1;
	static final int UPLOAD = 2;
	static final long STARTED = 25;
	static final int STOPPED = 26;
	static final int CANCELLED = 27;
	private static final int CHUNK = 16 * 1024;
	private static final long TICK_MS = 16;
	/** Bytes per second while data moves. */
	private static final long SPEED = CHUNK * 1000 / TICK_MS;
	/** Reaching the server before the first byte moves. */
	private static final long SETUP_MS = 150;

	enum State { RUNNING, HUNG, PAUSED, ENDED }

	/** One transfer, known by its cookie. */
	class Transfer {
		final long cookie;
		final int msgId;
		final String jniPath;
		final File from;
		final File to;
		final long owner;
		final File part;
		final long total;
		long done;
		State state = State.RUNNING;
		Thread worker;

		Transfer(int msgId, String jniPath, File from, File to, long owner) {
			this.cookie = nextCookie++;
			this.msgId = msgId;
			this.jniPath = jniPath;
			this.from = from;
			this.to = to;
			this.owner = owner;
			this.part = new File(server.store, "transfers/" + cookie);
			this.total = from.length();
		}
	}

	private final Server server;
	private final Map<Long, Transfer> transfers = new HashMap<Long, Transfer>();
	private long nextCookie = 2;
	private boolean up = true;
	private boolean closed;

	Transfers(Server server) {
		this.server = server;
	}

	// ---- starting ----

	/** The file goes to localDir + jniPath. */
	synchronized long download(String jniPath, String localDir, LongBuffer cookie) {
		long rc = check();
		if (rc != Server.OK) {
			return rc;
		}
		File from = server.file(jniPath);
		if (!from.isFile()) {
			return Server.NOT_EXIST;
		}
		return start(new Transfer(DOWNLOAD, jniPath, from, new File(localDir + jniPath), server.myId()), cookie);
	}

	/** The file goes into the folder of jniPath, which must exist and not hold the name yet. */
	synchronized long upload(String localPath, String jniPath, LongBuffer cookie) {
		long rc = check();
		if (rc != Server.OK) {
			return rc;
		}
		File from = new File(localPath);
		File to = server.file(jniPath);
		if (!from.isFile() || !to.getParentFile().isDirectory()) {
			return Server.NOT_EXIST;
		}
		if (to.exists()) {
			return Server.EXIST;
		}
		return start(new Transfer(UPLOAD, jniPath, from, to, server.myId()), cookie);
	}

	private long check() {
		if (!up) {
			return Server.NETWORK;
		}
		return server.me() == null ? Server.NOT_LOGGED_IN : Server.OK;
	}

	private long start(Transfer t, LongBuffer cookie) {
		// A new transfer of the same file replaces one the app has given up on.
		for (Transfer old : transfers.values()) {
			if (old.msgId == t.msgId && old.jniPath.equals(t.jniPath) && old.state != State.ENDED) {
				end(old);
			}
		}
		t.part.getParentFile().mkdirs();
		t.part.delete();
		transfers.put(t.cookie, t);
		cookie.put(0, t.cookie);
		run(t);
		return STARTED;
	}

	synchronized Transfer get(long cookie) {
		return transfers.get(cookie);
	}

	// ---- the holder's controls ----

	synchronized int progress(Transfer t) {
		int p = t.total == 0 ? 100 : (int) (t.done * 100 / t.total);
		// The app reads 29 as "no news" and keeps the last value.
		return p == 29 ? 28 : p;
	}

	synchronized long speed(Transfer t) {
		return t.state == State.RUNNING ? SPEED : 0;
	}

	synchronized long stop(Transfer t) {
		if (t.state == State.ENDED) {
			return Server.NOT_EXIST;
		}
		if (t.state != State.PAUSED) {
			t.state = State.PAUSED;
			t.worker = null;
			notifyAll();
			server.callback(t.msgId, STOPPED, t.jniPath, t.cookie);
		}
		return Server.OK;
	}

	/** A paused transfer goes on from where it stopped; a hung one is woken. */
	synchronized long resume(Transfer t) {
		if (t.state == State.ENDED) {
			return Server.NOT_EXIST;
		}
		if (!up) {
			return Server.NETWORK;
		}
		if (t.state == State.PAUSED) {
			t.state = State.RUNNING;
			run(t);
		} else if (t.state == State.HUNG) {
			t.state = State.RUNNING;
			notifyAll();
		}
		return STARTED;
	}

	synchronized long cancel(Transfer t) {
		if (t.state == State.ENDED) {
			return Server.NOT_EXIST;
		}
		end(t);
		server.callback(t.msgId, CANCELLED, t.jniPath, t.cookie);
		return Server.OK;
	}

	private void end(Transfer t) {
		t.state = State.ENDED;
		t.worker = null;
		t.part.delete();
		notifyAll();
	}

	// ---- the connection ----

	/** The server goes down (2) or comes back (4). Running transfers are dropped; paused ones wait. */
	synchronized void connection(boolean up) {
		this.up = up;
		if (!up) {
			for (Transfer t : transfers.values()) {
				if (t.state == State.RUNNING || t.state == State.HUNG) {
					end(t);
				}
			}
		}
		server.callback(3, up ? 4 : 2, "/", 0);
	}

	/** The same account logs in elsewhere: this session ends with all its transfers (16). */
	synchronized void kickOut() {
		server.session = null;
		for (Transfer t : transfers.values()) {
			if (t.state != State.ENDED) {
				end(t);
			}
		}
		server.callback(3, 16, "/", 0);
	}

	/** The connection hangs without breaking: running transfers stop moving until they are resumed. */
	synchronized void stall() {
		for (Transfer t : transfers.values()) {
			if (t.state == State.RUNNING) {
				t.state = State.HUNG;
			}
		}
	}

	/** The library's process ends. */
	synchronized void close() {
		closed = true;
		notifyAll();
	}

	// ---- the worker ----

	private void run(final Transfer t) {
		Thread worker = Server.daemon("standin-transfer-" + t.cookie).newThread(new Runnable() {
			public void run() {
				work(t);
			}
		});
		t.worker = worker;
		worker.start();
	}

	private void work(Transfer t) {
		Thread me = Thread.currentThread();
		boolean complete = false;
		try (FileInputStream in = new FileInputStream(t.from); FileOutputStream out = new FileOutputStream(t.part, true)) {
			byte[] buffer = new byte[CHUNK];
			sleep(SETUP_MS);
			synchronized (this) {
				in.getChannel().position(t.done);
			}
			while (!complete) {
				synchronized (this) {
					while (t.state == State.HUNG && t.worker == me && !closed) {
						wait();
					}
					if (closed || t.state != State.RUNNING || t.worker != me) {
						return;
					}
					if (!t.from.exists()) {
						throw new IOException("the file is gone");
					}
					int n = in.read(buffer);
					if (n < 0) {
						complete = true;
					} else {
						out.write(buffer, 0, n);
						t.done += n;
					}
				}
				if (!complete) {
					sleep(TICK_MS);
				}
			}
		} catch (IOException e) {
			fail(t, me);
			return;
		} catch (InterruptedException e) {
			return;
		}
		finish(t, me);
	}

	private synchronized void finish(Transfer t, Thread me) {
		if (closed || t.state != State.RUNNING || t.worker != me) {
			return;
		}
		try {
			if (t.msgId == UPLOAD && !t.to.getParentFile().isDirectory()) {
				throw new IOException("the folder is gone");
			}
			t.to.getParentFile().mkdirs();
			Files.move(t.part.toPath(), t.to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			fail(t, me);
			return;
		}
		if (t.msgId == UPLOAD) {
			server.fileId(t.owner, t.jniPath);
		}
		t.state = State.ENDED;
		server.callback(t.msgId, 0, t.jniPath, t.cookie);
	}

	private synchronized void fail(Transfer t, Thread me) {
		if (closed || t.state == State.ENDED || t.worker != me) {
			return;
		}
		end(t);
		server.callback(t.msgId, (int) Server.NOT_EXIST, t.jniPath, t.cookie);
	}

	private static void sleep(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}
}
