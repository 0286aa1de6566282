/*
 * Stand-in for the 99盘 server: friends and communities. A user's friends (9友) are the accounts he
 * follows; his communities (圈子) are those he joined. Both are kept in the store, in
 * social/<user id>.properties: friends=<name>,<name>  communities=<id>,<id>.
 * The communities themselves are server data: communities.properties next to this file (<id>.<field>,
 * the id being the community's number 圈号) is copied into the store on first use.
 */
package com.melvilor.disk99.standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class Social {
	public static final long NOT_MEMBER = 0x8000005CL;
	public static final long NOT_FRIEND = 0x80000060L;
	static final String DATA = "stubs/shadows/com/melvilor/disk99/standin/communities.properties";

	private static File file(long userId) {
		return new File(Server.get().store, "social/" + userId + ".properties");
	}

	/** A list kept in a user's social file. */
	public static List<String> list(long userId, String key) {
		synchronized (Server.get()) {
			String value = Server.load(file(userId)).getProperty(key, "");
			return value.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(value.split(",")));
		}
	}

	private static void save(long userId, String key, List<String> list) {
		Properties p = Server.load(file(userId));
		p.setProperty(key, String.join(",", list));
		Server.save(file(userId), p);
	}

	/** The logged-in user follows an account, which becomes one of his friends. */
	static long follow(String name) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			Properties account = s.account(name);
			if (account == null) {
				return Server.NO_USER;
			}
			List<String> friends = list(s.myId(), "friends");
			if (friends.contains(account.getProperty("name"))) {
				return Server.EXIST;
			}
			friends.add(account.getProperty("name"));
			save(s.myId(), "friends", friends);
			return Server.OK;
		}
	}

	/** The names of the accounts a user follows. */
	static long friends(String userName, List<String> out) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			Properties account = s.account(userName);
			if (account == null) {
				return Server.NO_USER;
			}
			out.addAll(list(Long.parseLong(account.getProperty("id")), "friends"));
			return Server.OK;
		}
	}

	static boolean isFriend(String name) {
		return list(Server.get().myId(), "friends").contains(name);
	}

	/** 0 when the logged-in user follows the account. */
	static long isMyFriend(String name) {
		synchronized (Server.get()) {
			if (Server.get().me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			return isFriend(name) ? Server.OK : NOT_FRIEND;
		}
	}

	/** The logged-in user stops following an account. */
	static long unfollow(String name) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			List<String> friends = list(s.myId(), "friends");
			if (!friends.remove(name)) {
				return NOT_FRIEND;
			}
			save(s.myId(), "friends", friends);
			return Server.OK;
		}
	}

	/** How many accounts have this one (name) among their friends, or this community (id) among their communities. */
	static long count(String key, String value) {
		synchronized (Server.get()) {
			long n = 0;
			for (Properties account : Server.get().accounts()) {
				n += list(Long.parseLong(account.getProperty("id")), key).contains(value) ? 1 : 0;
			}
			return n;
		}
	}

	/** All communities of the server: each one's fields, with its id under "id". */
	public static List<Properties> communities() {
		Server s = Server.get();
		synchronized (s) {
			File data = new File(s.store, "communities.properties");
			if (!data.exists()) {
				try {
					Files.copy(new File(DATA).toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			Properties all = Server.load(data);
			List<Properties> list = new ArrayList<Properties>();
			for (String key : all.stringPropertyNames()) {
				String id = key.substring(0, key.indexOf('.'));
				if (community(list, id) == null) {
					Properties p = new Properties();
					p.setProperty("id", id);
					for (String field : all.stringPropertyNames()) {
						if (field.startsWith(id + ".")) {
							p.setProperty(field.substring(id.length() + 1), all.getProperty(field));
						}
					}
					list.add(p);
				}
			}
			list.sort((a, b) -> a.getProperty("id").compareTo(b.getProperty("id")));
			return list;
		}
	}

	private static Properties community(List<Properties> list, String id) {
		for (Properties p : list) {
			if (p.getProperty("id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The community with this id, or null. */
	public static Properties community(String id) {
		return community(communities(), id);
	}

	/** The ids of the logged-in user's communities; "none" is answered as NOT_EXIST. */
	static long myCommunities(List<String> out) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			List<String> ids = list(s.myId(), "communities");
			out.addAll(ids);
			return ids.isEmpty() ? Server.NOT_EXIST : Server.OK;
		}
	}

	/** 0 when the logged-in user is a member of the community. */
	static long isMember(String id) {
		Server s = Server.get();
		synchronized (s) {
			if (s.me() == null) {
				return Server.NOT_LOGGED_IN;
			}
			if (community(id) == null) {
				return Server.NOT_EXIST;
			}
			return list(s.myId(), "communities").contains(id) ? Server.OK : NOT_MEMBER;
		}
	}

	static long join(String id) {
		Server s = Server.get();
		synchronized (s) {
			long rc = isMember(id);
			if (rc != NOT_MEMBER) {
				return rc == Server.OK ? Server.EXIST : rc;
			}
			List<String> ids = list(s.myId(), "communities");
			ids.add(id);
			save(s.myId(), "communities", ids);
			return Server.OK;
		}
	}

	static long exit(String id) {
		Server s = Server.get();
		synchronized (s) {
			long rc = isMember(id);
			if (rc != Server.OK) {
				return rc;
			}
			List<String> ids = list(s.myId(), "communities");
			ids.remove(id);
			save(s.myId(), "communities", ids);
			return Server.OK;
		}
	}
}
