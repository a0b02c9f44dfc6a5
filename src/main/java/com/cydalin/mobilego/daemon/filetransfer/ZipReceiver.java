/*
 * Receives a zip stream from a ClientConnection and extracts it into a target directory, then
 * hands the results to a given user. receiveAndExtract first checks and tries to open the
 * directory's permissions, then empties it except for lib. Entries are then written one by one,
 * skipping directory entries, ".fail" markers and names that resolve outside the target. Ownership
 * is then set with a recursive chown command, falling back to fileOps.busyboxChown, and finally to
 * per-file chown plus parent directories using the paths recorded during extraction.
 */
package com.cydalin.mobilego.daemon.filetransfer;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import com.cydalin.mobilego.ClientConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipReceiver {

	private RootChecker fileOps = new RootChecker();

	private void cleanDirectory(String targetPath) {
		File target = new File(targetPath);
		if (target.exists() && target.isDirectory()) {
			File[] files = target.listFiles();
			int time = 3;
			// 解压前清空,除lib目录外。最多3次检查
			while (files != null && files.length > 1 && time > 0) {
				Log.d("DecompressDir", "cleanDir: " + targetPath
						+ " begin  with items : "
						+ files.length);
				for (File file : files) {
					if (!file.getName().equals("lib")) {
						fileOps.delete(file.getAbsolutePath());
					}
				}
				SystemClock.sleep(300);
				files = target.listFiles();
				time--;
				Log.d("DecompressDir", "cleanDir : " + targetPath
						+ " done ");
			}
		}
	}

	private void chownParentDirs(String fileParentPath, String targetPath,
			Set parents, String userName) {
		// The search starts past targetPath and its separator, so the target and its ancestors are
		// skipped. For target "/d/app" and parent "/d/app/a/b/", it chowns "/d/app/a" then
		// "/d/app/a/b".
		int index = fileParentPath.indexOf('/', targetPath.length() + 1);
		while (index != -1) {
			String parentPath = fileParentPath.substring(0, index);
			// parents is shared across calls, so a directory reached from several files is chowned
			// only once.
			if (!parents.contains(parentPath)) {
				fileOps.chown(parentPath, userName);
				parents.add(parentPath);
			}
			index = fileParentPath.indexOf('/', index + 1);
		}
	}

	private void chownFileParents(String targetPath, List fileList,
			String userName) {
		Set parents = new HashSet();
		Set done = new HashSet();
		for (String file : (List<String>) fileList) {
			// Keeps the trailing slash, e.g. "/d/app/a/b/", so chownParentDirs finds a '/' after
			// the deepest directory and includes it.
			parents.add(file.substring(0, file.lastIndexOf('/') + 1));
		}
		for (String parentPath : (Set<String>) parents) {
			if (!done.contains(parentPath)) {
				chownParentDirs(parentPath, targetPath, done, userName);
			}
		}
	}

	private boolean isInsideDirectory(String baseDir, File file)
			throws IOException {
		// The separator is appended so "/d/app" does not match "/d/app2/x". Canonicalizing file
		// resolves ".." before the prefix check.
		String base = baseDir.endsWith(File.separator) ? baseDir : baseDir
				+ File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	private boolean isAccessible(File directory) {
		return (directory.canRead() && directory.canWrite() && directory
				.canExecute());
	}

	/**
	 * Probes by creating and deleting test.tmp. Only an IOException counts as failure;
	 * createNewFile returning false still counts as writable.
	 */
	private boolean isWritable(String targetPath) {
		File testFile = new File(targetPath, "test.tmp");
		try {
			testFile.createNewFile();
			testFile.delete();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Makes at most 3 attempts, with waits growing 300, 600 and 900 ms.
	 */
	private void makeAccessible(final String targetPath) {
		File target = new File(targetPath);
		if (!target.exists() || !target.isDirectory()) {
			Log.d("DecompressDir", targetPath
					+ " is not dir. abort openMode");
			return;
		}
		int time = 0;
		while (!isAccessible(new File(targetPath)) && time < 3) {
			time++;
			RootChecker.openMode(targetPath);
			Log.d("DecompressDir", "chmod : "
					+ targetPath + " -- " + time);
			SystemClock.sleep(300 * time);
		}
	}

	public void receiveAndExtract(String targetPath, ClientConnection socket,
			String userName) throws IOException {
		// 解压前检查权限
		Log.d("DecompressDir",
				"decompress: check " + targetPath
						+ " mode ------start 428");
		if (!isAccessible(new File(targetPath))) {
			makeAccessible(targetPath);
		}
		// 检查该目录有rwe权限
		if (!isAccessible(new File(targetPath)) && !isWritable(targetPath)) {
			Log.d("DecompressDir", "lack permission , abort : "
					+ targetPath);
			socket.close();
			return;
		}
		Log.d("DecompressDir", "decompress: check " + targetPath
				+ " mode ------ok");
		// Old contents other than lib are removed before extraction, so the target holds only what
		// this stream delivers.
		cleanDirectory(targetPath);
		Log.d("DecompressDir", "decompress: start --- " + targetPath);
		final long t1 = System.currentTimeMillis();
		ZipInputStream zis = new ZipInputStream(socket.getInputStream());
		ZipEntry ze;
		List appFiles = new ArrayList();
		try {
			// Computed once, so each entry is compared against the resolved target.
			final String canonicalTarget = new File(targetPath).getCanonicalPath();
			byte[] buffer = new byte[1024];
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory())
					continue;
				String zeName = ze.getName();
				// ZipSender emits these empty entries for files it could not read; skipping them
				// avoids creating empty files.
				if (zeName.endsWith(".fail")) {
					// flag file. sender can't read source file
					Log.d("DecompressDir", "ingore flag file : " + zeName);
					continue;
				}
				File newFile = new File(targetPath, zeName);
				// Entries such as "../x" that resolve outside the target are dropped.
				if (!isInsideDirectory(canonicalTarget, newFile)) {
					Log.d("DecompressDir", "ignore entry outside target : "
							+ zeName);
					continue;
				}
				// Recorded before opening, so an entry that then fails to open is still in
				// appFiles for the chown fallback.
				appFiles.add(newFile.getAbsolutePath());
				if (!newFile.getParentFile().exists()) {
					newFile.getParentFile().mkdirs();
				}
				BufferedOutputStream bos = null;
				try {
					// When a file can't be opened, the entry is skipped; getNextEntry then skips
					// its unread bytes.
					bos = new BufferedOutputStream(new FileOutputStream(newFile));
				} catch (FileNotFoundException e) {
					Log.d("DecompressDir", " can't create and write "
							+ newFile.getAbsolutePath());
					continue;
				}
				int len;
				try {
					// read returns -1 at the end of the current entry, not the whole stream.
					while ((len = zis.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
				} finally {
					bos.close();
				}
			}
			final long t2 = System.currentTimeMillis();
			Log.d("DecompressDir", "decompress: done --- " + targetPath
					+ " " + (t2 - t1));
			final long t3 = System.currentTimeMillis();
			Log.d("DecompressDir", "start set owner : " + targetPath);
			// The same name is used as owner and group, e.g. "chown -R app1:app1 /d/app".
			String command = "chown -R " + userName + ":"
					+ userName + " " + targetPath;
			if (RootChecker.execCommand(command)) {
				Log.d("DecompressDir", "done! " + command);
			} else {
				if (fileOps.hasBusybox()) {
					Log.d("DecompressDir", "use buybox chown -R");
					fileOps.busyboxChown(targetPath, userName);
				} else {
					Log.d("DecompressDir",
							"can't use chown -R and find no busybox. so walk old way");
					for (String appFile : (List<String>) appFiles) {
						fileOps.chown(appFile, userName);
					}

					// 遍历文件的父目录也改变group和owner
					chownFileParents(targetPath, appFiles, userName);
					// finish on fileOps is called only on this per-file path, after a 1 s pause.
					SystemClock.sleep(1000);
					fileOps.finish();
				}

			}
			final long t4 = System.currentTimeMillis();
			Log.d("DecompressDir", "set owner done : " + targetPath
					+ " " + (t4 - t3));
		} finally {
			// Closing the zip stream also closes the socket's input stream beneath it.
			zis.close();
		}
	}
}
