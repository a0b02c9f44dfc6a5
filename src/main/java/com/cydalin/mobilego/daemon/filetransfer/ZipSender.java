/*
 * Zips a file or directory tree and streams it to a ClientConnection. compressAndSend saves the
 * path's mode, sets it to 755, and has collectFiles gather file paths while loosening permissions.
 * It then writes each file as an entry named relative to path, restoring the mode in a finally
 * block. filePaths and permissionChanged are instance state written by collectFiles and read by
 * compressAndSend.
 */
package com.cydalin.mobilego.daemon.filetransfer;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import com.cydalin.mobilego.ClientConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipSender {

	private static final String TAG = ZipSender.class.getSimpleName();

	/**
	 * Cleared at the start of compressAndSend. collectFiles only appends, so direct repeated calls
	 * accumulate entries.
	 */
	List filePaths = new ArrayList();
	/**
	 * Set whenever collectFiles tries a permission change, and stays true for the rest of the
	 * instance's life.
	 */
	private boolean permissionChanged = false;
	private RootChecker fileOps = new RootChecker();

	private boolean isAcraReportDir(String filePath) {
		return filePath.contains("app_acra-reports");
	}

	/**
	 * Recurses through directories. Files are added even if makeReadable leaves them unreadable,
	 * since compressAndSend retries them. Directories get up to 3 chmod755 attempts, 300 ms apart.
	 */
	public void collectFiles(String path) {
		File file = new File(path);
		if (file.isFile()) {
			filePaths.add(file.getAbsolutePath());
			if (!file.canRead()) {
				permissionChanged = true;
				fileOps.makeReadable(file.getAbsolutePath());
			}
		} else if (file.isDirectory()) {
			Log.d(TAG, "getFilePaths: " + file.getAbsolutePath());
			// Skipping lib matches the receiver, which keeps its own lib; a skipped directory's
			// contents are never listed.
			if (file.getName().equals("lib") || isAcraReportDir(file.getAbsolutePath()))
				return;
			int time = 0;
			while ((!file.canRead() || !file.canExecute()) && time < 3) {
				permissionChanged = true;
				time++;
				if (time > 1) {
					Log.d(TAG, "chmod 755 " + file.getAbsolutePath() + "  time : " + time);
				}
				fileOps.chmod755(file.getAbsolutePath());
				SystemClock.sleep(300);
			}
			File[] files = file.listFiles();
			// A null listing means the directory is skipped entirely.
			if (files == null) {
				Log.d(TAG, "list fail : " + file.getAbsolutePath());
				return;
			}
			for (File item : files) {
				collectFiles(item.getAbsolutePath());
			}
		}
	}

	/**
	 * Collects the files under the path and streams them to the socket as a
	 * zip. Files that stay unreadable are sent as empty ".fail" entries. The
	 * folder is opened to the daemon for the send, and its mode is restored
	 * after it.
	 * 
	 * @throws IOException
	 */
	public void compressAndSend(String path, ClientConnection socket)
			throws IOException {
		// The mode is read before chmod, so either exit path can restore it.
		String mode = fileOps.getMode(path);
		fileOps.chmod(path, "755");
		SystemClock.sleep(600);
		filePaths.clear();
		collectFiles(path);
		// With no files, the mode is restored and the socket closed without sending any zip data.
		if (filePaths.size() == 0) {
			Log.d(TAG, path + " has no files! close socket and return");
			fileOps.chmod(path, mode);
			socket.close();
			return;
		} else {
			Log.d(TAG, path + " has " + filePaths.size()
					+ " to compress and transfer");
		}
		OutputStream out = socket.getOutputStream();
		if (permissionChanged) {
			SystemClock.sleep(300);
		}
		// Entry names drop the path and its following separator: path "/d/app" with item
		// "/d/app/a/b.txt" gives "a/b.txt".
		int pathLength = path.length();
		ZipOutputStream zos = new ZipOutputStream(out);
		final long t1 = System.currentTimeMillis();
		try {

			byte[] buffer = new byte[1024];
			for (String item : (List<String>) filePaths) {
				File file = new File(item);
				int time = 0;
				// Up to 3 retries per file, waiting 300, 600 and 900 ms.
				while (!file.canRead() && time < 3) {
					time++;
					Log.d(TAG,
							"last time chmod " + item + " " + time);
					RootChecker.forceReadable(item);
					SystemClock.sleep(300 * time);
				}
				if (!file.canRead()) {
					// place a flag file, receiver can read the flag file and
					// remove or do something
					Log.d(TAG, "can't read : " + item + ", so place a flag file");
					// An empty "name.fail" entry stands in for an unreadable file; the receiver
					// skips it.
					zos.putNextEntry(new ZipEntry(item.substring(pathLength + 1)
							+ ".fail"));
					zos.closeEntry();
					continue;
				}
				zos.putNextEntry(new ZipEntry(item.substring(pathLength + 1)));
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(item));
				int c;
				try {
					while ((c = bis.read(buffer)) != -1) {
						zos.write(buffer, 0, c);
					}
				} finally {
					bis.close();
				}
				zos.closeEntry();
			}
		} finally {
			// Runs even on failure, so the path's mode is restored. Closing zos also closes the
			// socket's output stream.
			fileOps.chmod(path, mode);
			zos.close();
			fileOps.finish();
		}
		final long t2 = System.currentTimeMillis();
		Log.d(TAG, "compress and transfer " + path + " done " + (t2 - t1));
	}
}
