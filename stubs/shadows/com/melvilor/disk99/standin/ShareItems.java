/*
 * Stand-in for the 99盘 server and the native library: the shares of other users as the library hands
 * them to the app. Each entry of a list is the decimal handle (Server.handle) of an Item: a share
 * record of Shares and a path in its owner's tree, the shared file or folder itself or an entry inside
 * a shared folder. NativeRawScanShareFileItem and NativeRecommandFileResult read an Item.
 *
 * Who sees which share (the logged-in user):
 *   hot files        every file shared to the public, newest first (one user's, given his id)
 *   friends (9友)     the public shares and the shares to him of the accounts he follows, newest first
 *   communities      the shares to the communities he joined, newest first; a community's own list
 *                    is shown to anyone, but only its members open or save its files
 *   a shared folder  its entries, folders first, while its share may be opened
 * A file is opened by a link the server makes for one user and item (Web, /get/<token>, kept in the
 * store as links/<token>.properties); the link ends in "#|<owner id>_<file id>", a fragment that is
 * not sent and that names the app's cache folder. Saving a share copies its file or folder into the
 * root of the user's own tree.
 */
package com.melvilor.disk99.standin;

import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.LongBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

class ShareItems {
	/** One entry of a share list. */
	static class Item {
		final Properties share;
		final long owner;
		final String path;

		Item(Properties share, String path) {
			this.share = share;
			this.owner = Shares.owner(share);
			this.path = path;
		}

		File file() {
			return new File(Server.get().root(owner), path);
		}

		String name() {
			return path.substring(path.lastIndexOf('/') + 1);
		}

		long fileId() {
			return Server.get().fileId(owner, path);
		}

		boolean inCommunity() {
			return Shares.COMMUNITY.equals(share.getProperty("audience"));
		}

		long communityId() {
			return inCommunity() ? Long.parseLong(share.getProperty("to")) : 0;
		}

		/** The share's number in its community. */
		long communityFileId() {
			return inCommunity() ? Long.parseLong(share.getProperty("id")) : 0;
		}

		/** The community's name as the library knows it: its number (圈号). */
		String communityName() {
			return inCommunity() ? share.getProperty("to") : "";
		}
	}

	/** Whether the logged-in user may open a share: to the public, to him, or to one of his communities. */
	private static boolean mayOpen(Properties share) {
		Server s = Server.get();
		String audience = share.getProperty("audience");
		String to = share.getProperty("to");
		return Shares.PUBLIC.equals(audience)
				|| Shares.FRIEND.equals(audience) && to.equals(s.me().getProperty("name"))
				|| Shares.COMMUNITY.equals(audience) && Social.list(s.myId(), "communities").contains(to);
	}

	private static List<Properties> newest() {
		List<Properties> list = Shares.records();
		Collections.reverse(list);
		return list;
	}

	/** The handles of a page of items. */
	private static long page(List<Item> items, long start, long size, List<String> out) {
		long end = Math.min(items.size(), start + size);
		for (long i = start; i < end; i++) {
			out.add(String.valueOf(Server.get().handle(items.get((int) i))));
		}
		return Math.max(end - start, 0);
	}

	/** Files shared to the public, newest first: every user's (0) or one user's. */
	static long hot(long userId, long max, List<String> out) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			List<Item> items = new ArrayList<Item>();
			for (Properties p : newest()) {
				Item item = new Item(p, p.getProperty("path"));
				if (Shares.PUBLIC.equals(p.getProperty("audience")) && (userId == 0 || item.owner == userId) && item.file().isFile()) {
					items.add(item);
				}
			}
			page(items, 0, max, out);
			return Server.OK;
		}
	}

	/** The shares of the accounts the user follows that he may open, one item a file; the page starts at start[0], which moves on. */
	static long friends(LongBuffer start, long size, List<String> out) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			List<Item> items = new ArrayList<Item>();
			Set<String> files = new HashSet<String>();
			for (Properties p : newest()) {
				if (Social.isFriend(p.getProperty("ownerName")) && !Shares.COMMUNITY.equals(p.getProperty("audience")) && mayOpen(p)
						&& files.add(p.getProperty("owner") + "/" + p.getProperty("file"))) {
					items.add(new Item(p, p.getProperty("path")));
				}
			}
			start.put(0, start.get(0) + page(items, start.get(0), size, out));
			return Server.OK;
		}
	}

	/** The shares to the user's communities; the page starts at start[0], which moves on. */
	static long communities(LongBuffer start, long size, List<String> out) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			List<Item> items = new ArrayList<Item>();
			for (Properties p : newest()) {
				if (Shares.COMMUNITY.equals(p.getProperty("audience")) && mayOpen(p)) {
					items.add(new Item(p, p.getProperty("path")));
				}
			}
			start.put(0, start.get(0) + page(items, start.get(0), size, out));
			return Server.OK;
		}
	}

	/** The shares to one community, newest first, shown to anyone. */
	static long community(String id, List<String> out) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			List<Item> items = new ArrayList<Item>();
			for (Properties p : newest()) {
				if (Shares.COMMUNITY.equals(p.getProperty("audience")) && p.getProperty("to").equals(id)) {
					items.add(new Item(p, p.getProperty("path")));
				}
			}
			page(items, 0, items.size(), out);
			return Server.OK;
		}
	}

	/** The entries of a shared folder (the handle of its item), folders first, each group by name. */
	static long entries(long handle, long start, long size, List<String> out) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			Object data = s.data(handle);
			if (!(data instanceof Item) || live((Item) data) == null || !mayOpen(((Item) data).share) || !((Item) data).file().isDirectory()) {
				return Server.NOT_EXIST;
			}
			Item folder = (Item) data;
			List<String> names = new ArrayList<String>(Arrays.asList(folder.file().list()));
			names.sort((a, b) -> new File(folder.file(), a).isDirectory() != new File(folder.file(), b).isDirectory()
					? (new File(folder.file(), a).isDirectory() ? -1 : 1) : a.compareTo(b));
			List<Item> items = new ArrayList<Item>();
			for (String name : names) {
				items.add(new Item(folder.share, Attr.child(folder.path, name)));
			}
			page(items, start, size, out);
			return Server.OK;
		}
	}

	/** The item's share as it stands now, or null when it was cancelled or the file is gone. */
	private static Properties live(Item item) {
		for (Properties p : Shares.records()) {
			if (p.getProperty("id").equals(item.share.getProperty("id")) && item.file().exists()) {
				return p;
			}
		}
		return null;
	}

	/** "<name>@<link>" of a file the logged-in user may open, or null. */
	static String entry(Item item) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null || live(item) == null || !mayOpen(item.share) || !item.file().isFile()) {
				return null;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			Properties link = new Properties();
			link.setProperty("share", item.share.getProperty("id"));
			link.setProperty("owner", String.valueOf(item.owner));
			link.setProperty("file", String.valueOf(item.fileId()));
			Server.save(new File(s.store, "links/" + token + ".properties"), link);
			Web.get().context("/get/", WEB);
			return item.name() + "@" + Web.get().url("/get/" + token) + "#|" + item.owner + "_" + item.fileId();
		}
	}

	/** The entries of the owner's other public files, newest first, while the item is still shared. */
	static void related(Item item, List<String> out) {
		synchronized (Server.get()) {
			if (Server.get().me() == null || live(item) == null) {
				return;
			}
			for (Properties p : newest()) {
				Item other = new Item(p, p.getProperty("path"));
				if (Shares.PUBLIC.equals(p.getProperty("audience")) && other.owner == item.owner && other.fileId() != item.fileId() && other.file().isFile()) {
					out.add(entry(other));
				}
			}
		}
	}

	/** Sends the file of a link while its share lasts. */
	private static final HttpHandler WEB = exchange -> {
		String token = exchange.getRequestURI().getPath().substring("/get/".length());
		File file = null;
		Server s = Server.get();
		synchronized (s) {
			Properties link = token.matches("[0-9a-f]+") ? Server.load(new File(s.store, "links/" + token + ".properties")) : new Properties();
			for (Properties p : Shares.records()) {
				if (p.getProperty("id").equals(link.getProperty("share"))) {
					String path = s.pathOf(Shares.owner(p), Long.parseLong(link.getProperty("file")));
					String root = p.getProperty("path");
					if (path != null && (path.equals(root) || path.startsWith(root + "/"))) {
						file = new File(s.root(Shares.owner(p)), path);
					}
				}
			}
		}
		if (file == null || !file.isFile()) {
			Web.send(exchange, 404, "没有这个分享".getBytes(StandardCharsets.UTF_8));
		} else {
			Web.send(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	};

	/**
	 * Saves a shared file or folder into the root of the logged-in user's tree: through a community
	 * share (its community and share number) or, with (0, 0), through a public share or one to him.
	 */
	static long save(long communityId, long communityFileId, long owner, long fileId) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			String path = s.pathOf(owner, fileId);
			boolean may = false;
			for (Properties p : Shares.records()) {
				String root = p.getProperty("path");
				boolean holds = path != null && Shares.owner(p) == owner && (path.equals(root) || path.startsWith(root + "/"));
				boolean through = communityId == 0 ? !Shares.COMMUNITY.equals(p.getProperty("audience"))
						: Shares.COMMUNITY.equals(p.getProperty("audience")) && p.getProperty("to").equals(String.valueOf(communityId))
								&& p.getProperty("id").equals(String.valueOf(communityFileId));
				may |= holds && through && mayOpen(p);
			}
			if (!may) {
				return Server.NOT_EXIST;
			}
			File source = new File(s.root(owner), path);
			String target = "/" + source.getName();
			if (s.file(target).exists()) {
				return Server.EXIST;
			}
			try {
				copy(source, s.file(target));
			} catch (IOException e) {
				return Server.NOT_EXIST;
			}
			s.fileId(s.myId(), target);
			return Server.OK;
		}
	}

	private static void copy(File source, File target) throws IOException {
		if (source.isDirectory()) {
			target.mkdirs();
			for (String name : source.list()) {
				copy(new File(source, name), new File(target, name));
			}
		} else {
			Files.copy(source.toPath(), target.toPath());
		}
	}
}
