package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.log.MediaTypes;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.FileInfo;
import com.cydalin.mobilego.daemon.target.FileOperator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The phone's files as the file module sees them.
 */
public class FileManager implements FileOperator {
	/**
	 * Files to delete when the daemon stops.
	 */
	public static List<File> wipeFiles = Collections.synchronizedList(new ArrayList<File>());
	/**
	 * True while wipeData fills the free space; stopwipedata clears it to stop the wipe.
	 */
	public static volatile boolean wiping;

	private static final String[] ERRORS = { "success", "invalid parameter", "target already exists",
			"delete failed", "target could not be created", "rename failed", "", "", "", "source does not exist",
			"", "not enough free space" };

	private final Context context;
	private final CommandRouter router;

	public FileManager(Context context, CommandRouter router) {
		this.context = context;
		this.router = router;
	}

	private static FileInfo info(File file) {
		FileInfo info = new FileInfo();
		info.path = file.getAbsolutePath();
		info.name = file.getName();
		info.isDirectory = file.isDirectory();
		info.size = file.isDirectory() ? 0 : file.length();
		info.modified = file.lastModified();
		return info;
	}

	private static boolean matches(File file, String fileType) {
		if (fileType == null || "all".equals(fileType) || file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		return ("image".equals(fileType) && MediaTypes.isImage(name)) || ("audio".equals(fileType) && MediaTypes.isAudio(name))
				|| ("video".equals(fileType) && MediaTypes.isVideo(name));
	}

	private static void collect(File dir, boolean recursive, String fileType, String query, List<FileInfo> out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (matches(file, fileType) && (query == null || file.getName().toLowerCase().contains(query.toLowerCase()))) {
				out.add(info(file));
			}
			if (recursive && file.isDirectory()) {
				collect(file, true, fileType, query, out);
			}
		}
	}

	private static void sendPages(List<FileInfo> list, PageCallback callback) {
		if (list.isEmpty()) {
			callback.sendPage(0, 0, null);
			return;
		}
		int pages = callback.pageCount(list.size());
		int limit = callback.pageSize();
		for (int page = 0; page < pages; page++) {
			List<FileInfo> part = list.subList(Math.min(page * limit, list.size()), Math.min((page + 1) * limit, list.size()));
			callback.sendPage(page, pages, part.toArray(new FileInfo[part.size()]));
		}
	}

	@Override
	public FileInfo[] listFiles(String path, boolean recursive, String fileType) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		collect(new File(path), recursive, fileType, null, list);
		return list.toArray(new FileInfo[list.size()]);
	}

	@Override
	public void listFilesPaged(String path, boolean recursive, String fileType, PageCallback callback) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		collect(new File(path), recursive, fileType, null, list);
		sendPages(list, callback);
	}

	/**
	 * Files and folders under path, at any depth, whose name holds the query (any case).
	 */
	@Override
	public void search(String path, String query, PageCallback callback) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		collect(new File(path), true, "all", query, list);
		sendPages(list, callback);
	}

	@Override
	public FileInfo getFileInfo(String path) {
		File file = new File(path);
		return file.exists() ? info(file) : null;
	}

	/**
	 * The properties of a file or folder, with a folder's size as the sum of the files in it.
	 */
	@Override
	public FileInfo searchFileInfo(String path) {
		FileInfo info = getFileInfo(path);
		if (info != null && info.isDirectory) {
			List<FileInfo> list = new ArrayList<FileInfo>();
			collect(new File(path), true, "all", null, list);
			for (FileInfo item : list) {
				info.size += item.size;
			}
		}
		return info;
	}

	@Override
	public String getMd5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					md.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			Logger.error("FileManager.getMd5", e);
			return null;
		}
	}

	@Override
	public int create(String path, boolean isDirectory) {
		File file = new File(path);
		if (file.exists()) {
			return 2;
		}
		try {
			return (isDirectory ? file.mkdirs() : file.createNewFile()) ? 0 : 4;
		} catch (Exception e) {
			return 4;
		}
	}

	@Override
	public int createFile(String path, boolean isDirectory) {
		return create(path, isDirectory);
	}

	private static boolean deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		return file.delete();
	}

	@Override
	public int delete(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return 9;
		}
		return deleteAll(file) ? 0 : 3;
	}

	/**
	 * newName is the new name in the same folder.
	 */
	@Override
	public int rename(String path, String newName) {
		File file = new File(path);
		if (newName == null) {
			return 1;
		}
		File target = new File(file.getParentFile(), newName);
		if (!file.exists()) {
			return 9;
		}
		if (target.exists()) {
			return 2;
		}
		return file.renameTo(target) ? 0 : 5;
	}

	/**
	 * Points the media store row with the given id at the file's new path.
	 */
	@Override
	public int updateId(String path, String id) {
		if (id == null || !new File(path).exists()) {
			return id == null ? 1 : 9;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		Uri uri = MediaStore.Files.getContentUri("external");
		int rows = context.getContentResolver().update(uri, values, MediaStore.MediaColumns._ID + "=?", new String[] { id });
		return rows > 0 ? 0 : 9;
	}

	private static long freeSpace(String path) {
		File dir = new File(path);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		try {
			return dir == null ? 0 : new StatFs(dir.getPath()).getAvailableBytes();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Overwrites the free space of the external storage, so that deleted files cannot be read back:
	 * filler files are written in the background until the free space is used or stopwipedata comes,
	 * and then deleted. Files still there when the daemon stops are deleted then.
	 */
	@Override
	public int wipeData() {
		if (wiping) {
			return 0;
		}
		wiping = true;
		final File dir = Environment.getExternalStorageDirectory();
		final long total = freeSpace(dir.getPath());
		Thread wipe = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] block = new byte[1024 * 1024];
				long written = 0;
				List<File> fillers = new ArrayList<File>();
				try {
					for (int i = 0; wiping && written < total; i++) {
						File filler = new File(dir, ".wipe" + i);
						fillers.add(filler);
						wipeFiles.add(filler);
						FileOutputStream out = new FileOutputStream(filler);
						try {
							for (int n = 0; n < 64 && wiping && written < total; n++) {
								int len = (int) Math.min(block.length, total - written);
								out.write(block, 0, len);
								written += len;
							}
						} finally {
							out.close();
						}
					}
				} catch (Exception e) {
					Logger.error("FileManager.wipeData", e);
				} finally {
					for (File filler : fillers) {
						filler.delete();
						wipeFiles.remove(filler);
					}
					wiping = false;
				}
			}
		}, "wipeData");
		wipe.setDaemon(true);
		wipe.start();
		return 0;
	}

	@Override
	public boolean hasFreeSpace(String path, long size) {
		return freeSpace(path) >= size;
	}

	@Override
	public boolean canWrite(String path, long size) {
		File parent = new File(path).getAbsoluteFile().getParentFile();
		return parent != null && parent.isDirectory() && parent.canWrite() && hasFreeSpace(path, size);
	}

	@Override
	public String getErrorMessage(int code) {
		return code >= 0 && code < ERRORS.length && ERRORS[code].length() > 0 ? ERRORS[code] : "failure";
	}
}
