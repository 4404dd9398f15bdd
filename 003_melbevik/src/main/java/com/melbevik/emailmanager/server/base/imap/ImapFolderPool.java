/*
 * Keeps open IMAP folders for reuse, in a list per folder path, under a total limit and a per-path
 * limit. get hands out and removes the oldest pooled folder for a path, or returns null. put keeps
 * a folder if both limits allow it and otherwise closes it without expunging; clear closes and
 * drops folders. State-changing methods lock the pool.
 */
package com.melbevik.emailmanager.server.base.imap;

import com.sun.mail.imap.IMAPFolder;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImapFolderPool {

	public static final int DEFAULT_MAX_SIZE = 20;
	public static final int DEFAULT_MAX_SIZE_PER_FOLDER = 4;
	
	private int maxSizePerFolder;

	private int maxSize;

	private Map<String, List<IMAPFolder>> pool;

	public ImapFolderPool() {
		this(DEFAULT_MAX_SIZE, DEFAULT_MAX_SIZE_PER_FOLDER);
	}

	public ImapFolderPool(int maxSize, int maxSizePerFolder) {
		this.maxSize = maxSize;
		this.maxSizePerFolder = maxSizePerFolder;

		pool = new TreeMap<String, List<IMAPFolder>>();
	}

	public int maxSize() {
		return maxSize;
	}

	public int maxSizePerFolder() {
		return maxSizePerFolder;
	}

	public synchronized IMAPFolder get(String path) {
		IMAPFolder result = null;
		// Even a lookup leaves an empty list for the path, which size counts as zero.
		List<IMAPFolder> folders = getOrCreate(path);
		if (!folders.isEmpty()) {
			result = folders.remove(0);
		}
		return result;
	}

	public synchronized void put(String path, IMAPFolder folder) {
		if (canAdd(path)) {
			getOrCreate(path).add(folder);
		} else {
			destroy(folder);
		}
	}

	public synchronized void clear(String path) {
		List<IMAPFolder> folders = pool.remove(path);
		if (folders != null) {
			for (IMAPFolder folder : folders) {
				destroy(folder);
			}
		}
	}

	public synchronized void clear() {
		for (List<IMAPFolder> folders : pool.values()) {
			for (IMAPFolder folder : folders) {
				destroy(folder);
			}
		}
		pool.clear();
	}

	public synchronized int size() {
		int result = 0;
		for (List<IMAPFolder> folders : pool.values()) {
			if (folders != null) {
				result += folders.size();
			}
		}
		return result;
	}

	private synchronized List<IMAPFolder> getOrCreate(String path) {
		List<IMAPFolder> folders = pool.get(path);
		if (folders == null) {
			folders = new LinkedList<IMAPFolder>();
			pool.put(path, folders);
		}
		return folders;
	}

	private void destroy(IMAPFolder folder) {
		try {
			folder.close(false);
		} catch (Exception ex) {
			// do nothing
		}
	}

	private synchronized boolean canAdd(String path) {
		// A limit of 0 disables pooling, so every put closes the folder, and a negative limit
		// means no limit. With the defaults of 20 and 4, a fifth folder for one path, or a
		// twenty-first overall, is closed.
		if (maxSize == 0 || maxSizePerFolder == 0) {
			return false;
		}

		if (maxSize < 0 || this.size() < maxSize) {
			return maxSizePerFolder < 0
					|| getFolderCount(path) < maxSizePerFolder;
		}
		return false;
	}

	private synchronized int getFolderCount(String path) {
		return getOrCreate(path).size();
	}

}
