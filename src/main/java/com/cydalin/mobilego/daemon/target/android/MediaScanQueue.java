/*
 * Feeds files to the platform media scanner one at a time. enqueueAndScan adjusts each path's /mnt
 * prefix for the API level, queues it in pending and connects; the connection callback calls
 * scanNext, which scans the queue head under a 10-second timeout. Completion or timeout removes
 * the head, tells the listener and calls scanNext again, which disconnects and drops the timer
 * once the queue is empty. The pending monitor guards the queue between scanner callbacks and the
 * timer thread.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.util.Log;

import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.target.ScannerService;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class MediaScanQueue implements ScannerService {
	private MediaScannerConnection.MediaScannerConnectionClient connectionClient = new ScanConnectionClient(this);
	private MediaScannerConnection scanner;
	private Timer timer;
	private TimerTask timeoutTask;
	ScanListener listener;
	LinkedList<MediaFile> pending;
	public MediaScanQueue(Context context) {
		scanner = new MediaScannerConnection(context, connectionClient);
	}

	private void scheduleTimeout(int delayMillis) {
		if (timer == null) {
			timer = new Timer("reStartMediaScanner", true);
		}
		timeoutTask = new ScanTimeoutTask(this);
		// The period is Integer.MAX_VALUE milliseconds, so within any real wait the task runs
		// once, and it also cancels itself through cancelTimeout.
		timer.schedule(timeoutTask, delayMillis, Integer.MAX_VALUE);
	}

	private void addMntPrefix(MediaFile entry) {
		String fullPath = entry.getPath();
		Log.e("MediaScanner", entry.getPath());
		String fileName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
		String dir = fullPath.substring(0, fullPath.lastIndexOf("/") + 1);
		String publicPart;
		// On API 8 and later a path such as /sdcard/DCIM/a.jpg becomes /mnt/sdcard/DCIM/a.jpg;
		// other directories are left as they are.
		publicPart = dir.startsWith("/sdcard/") ? "/mnt" + dir : dir;
		fullPath = publicPart + fileName;
		entry.setPath(fullPath);
	}

	final synchronized void scanNext() {
		MediaFile entry;
		synchronized (pending) {
			entry = pending.peek();
		}
		if (entry == null) {
			if (scanner.isConnected())
				scanner.disconnect();
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} else {
			String path = entry.getPath();
			if (path != null) {
				Logger.log("mediaScanner.next " + path);
				// The timeout is armed first: the scan may complete, and cancel it, before scanFile
				// returns.
				scheduleTimeout(ScanTimeoutTask.MAXIUM_TIME_MILLIS);
				scanner.scanFile(path, entry.getMimeType());
			}
		}
	}

	private void stripMntPrefix(MediaFile entry) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			String path = entry.getPath();
			// Below API 8 the reverse applies, matched without regard to case: /mnt/sdcard/a.jpg
			// becomes /sdcard/a.jpg.
			entry.setPath(path.toLowerCase().startsWith("/mnt/sdcard/") ? path.substring("/mnt".length()) : path);
		}
	}

	/**
	 * Needs a task armed by scheduleTimeout; both the completion callback and the timeout task
	 * call it.
	 */
	final void cancelTimeout() {
		timeoutTask.cancel();
		timeoutTask = null;
	}

	private void refreshPath(MediaFile entry) {
		entry.setPath(entry.getPath());
		
	}

	public ScanListener getListener() {
		return listener;
	}

	public void setListener(ScanListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends the new entries to any pending work; a scan under way goes on to them, else
	 * connecting starts the scan through onMediaScannerConnected.
	 */
	public synchronized void enqueueAndScan(MediaFile[] entries) {
		// pending is created lazily and must exist before connect, because the scanner callbacks
		// lock on it.
		if (pending == null)
			pending = new LinkedList<MediaFile>();
		synchronized (pending) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				for (MediaFile entry : entries) {
					addMntPrefix(entry);
					refreshPath(entry);
					pending.offer(entry);
				}
			} else {
				for (MediaFile entry : entries) {
					refreshPath(entry);
					stripMntPrefix(entry);
					pending.offer(entry);
				}
			}
		}
		Logger.log("mediaScanner.isConnected :" + scanner.isConnected());
		if (!pending.isEmpty() && !scanner.isConnected())
			scanner.connect();
	}

}
