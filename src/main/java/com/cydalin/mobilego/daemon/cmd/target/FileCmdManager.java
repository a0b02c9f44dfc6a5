package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.cydalin.mobilego.db.ReceivedFileDb;
import com.cydalin.mobilego.daemon.channel.FileChannel;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.log.Logger;
import com.cydalin.mobilego.daemon.log.MediaTypes;
import com.cydalin.mobilego.daemon.target.PageCallback;
import com.cydalin.mobilego.daemon.target.FileInfo;
import com.cydalin.mobilego.daemon.target.FileOperator;
import com.cydalin.mobilego.daemon.target.android.FileManager;
import com.cydalin.mobilego.daemon.target.android.ScreenWakeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

public class FileCmdManager extends BaseHandler {

	private Hashtable channels;
	private Hashtable threads;

	Object lock = new Object();
	Context appContext;
	
	public FileCmdManager(Context context) {
		super(context);
		appContext = context;
	}

	final FileOperator getFileOperator() {
		return provider.getFileManager();
	}

	final String normalizePath(String path) {
		if (path == null) {
			return null;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			path = path.toLowerCase(); //Before API level 8

			if (path.startsWith("/mnt/sdcard/")) {
				path = path.substring("/mnt".length()); //Remove /mnt to point to /sdcard.
			}
		}

		return path;
	}

	public FileChannel getChannel(int port) {
		FileChannel channel = null;
		if (channels != null) {
			channel = (FileChannel) channels.get(port);
			if (channel != null) {
				return channel;
			}
		} else {
			channels = new Hashtable();
		}

		channel = new FileChannel(port);
		channels.put(port, channel);
		return channel;
	}

	public void putThread(String path, Thread t) {
		synchronized(lock) {
			if (threads == null) {
				threads = new Hashtable();
			}
			threads.put(path, t);
		}
	}

	public Thread getThread(String path) {
		synchronized(lock) {
			// no write has run yet: there is no thread to find (a terminate of a read)
			return threads == null ? null : (Thread) threads.get(path);
		}
	}

	public void removeThread(String path) {
		synchronized(lock) {
			if (threads != null) {
				threads.remove(path);
			}
		}
	}

	@Override
	protected CommandType category() {
		return CommandType.file;
	}

	@Override
	public void release() {
		if (channels != null) {
			for (Iterator it = channels.values().iterator(); it.hasNext();) {
				try {
					((FileChannel) it.next()).reset();
				} catch (IOException e) {
					//DO NOTHING.
				}
			}

			channels = null;
		}
	}

	protected void terminateFile(CmdRequest request, CmdAction action, String path) throws IOException {
		if (!(channels != null && channels.size() > 0)) {
			return;
		}
		Logger.debug("terminateFile, path: " + path);

		FileChannel channel = null;
		for (Iterator it = channels.values().iterator(); it.hasNext();) {
			channel = (FileChannel) it.next();
			String readPath = null;
			String writePath = null;
			if (path == null) {
				Logger.error("terminateFile,path is null");
				break;
			}
			readPath = channel.getReadPath();
			writePath = channel.getWritePath();
			if (((readPath != null) && path.equalsIgnoreCase(readPath)) || ((writePath != null) && path.equalsIgnoreCase(writePath))) {
				break;
			}

			channel = null;
		}

		if (channel == null) {
			Logger.warn("terminateFile, file channel is not found for this file.");
			throw new IOException("Not current file.");
		}

		Thread t = getThread(path);
		switch (action) {
		case read: {
			if (channel.isBusy()) {
				channel.stopRead();
			}

			break;
		}
		case write: {
			if (channel.isWriting()) {
				channel.stopWrite();
			}
			break;
		}
		default:
		}

		try {
			if (t != null) {
				Logger.debug("terminateFile, join thread.");
				t.join();
			}
			removeThread(path);
		} catch (Exception e) {
			//DO NOTHING
		}
	}

	private void openChannel(int port) throws IOException {
			FileChannel channel = getChannel(port);
			if (channel == null) {
				return;
			}

			channel.openListener();
	}

	private void stopChannel(int port) throws IOException {
		if (this.channels != null && channels.get(port) != null) {
			FileChannel channel = (FileChannel) this.channels.get(port);
			if (channel.isBusy() || channel.isWriting()) {
				throw new UnsupportedOperationException("port is working°£");
			} else {
				channel.reset();
			}
		}
	}

	private void startFileChannel(CmdAction action, CmdRequest request, CmdParams param) {
		FileChannel channel = getChannel(param.getPort());
		Logger.debug("FileCmdManager:operateFileChannelFile, create a thread to do action:" + action.toString());
		FileTransferRunnable target = new FileTransferRunnable(this);
		target.channel = channel;
		target.action = action;
		target.request = request;
		target.params = param;
		Thread t = new Thread(target, "fileChannel");
		if (action == CmdAction.write) {
			putThread(param.getPath(), t);
		}
		t.setDaemon(true);
		t.start();
	}

	private int moveFile(String src, String dst, CmdRequest request) {
		int errCode = 0;

		if (src != null) {
			if (dst != null) {
				try {
					File sourceFile = new File(src);
					File targetFile = new File(dst);

					if (!sourceFile.exists()) {
						errCode = 9; // source does not exist
					} else if (targetFile.exists()) {
						errCode = 2; // target already exists
					} else {
						if (!getFileOperator().hasFreeSpace(targetFile.getAbsolutePath(), sourceFile.length())) {
							return 11; // not enough free space
						}

						if (!targetFile.createNewFile()) {
							errCode = 4; // target could not be created
						} else {
							if (sourceFile.renameTo(targetFile)) {
								notifyResult(request, new PageResponder(this, request, new CutParam()), 1, 1);
							} else {
								FileCopyRunnable copyRunnable = new FileCopyRunnable(this);
								copyRunnable.request = request;
								copyRunnable.source = sourceFile;
								copyRunnable.target = targetFile;
								copyRunnable.deleteSource = true;
								copyRunnable.run();
							}
						}
					}
				} catch (Exception e) {
					getSession().sendException(request, e);
					errCode = -1; // answered with the exception
				}
			} else {
				errCode = 1; // invalid parameter
			}
		} else {
			errCode = 1; // invalid parameter
		}

		return errCode;
	}

	private int copyFile(String src, String dst, CmdRequest request) {
		int errCode = 0;

		if (src != null) {
			if (dst != null) {
				try {
					File sourceFile = new File(src);
					File targetFile = new File(dst);

					if (!sourceFile.exists()) {
						errCode = 9; // source does not exist
					} else if (targetFile.exists()) {
						errCode = 2; // target already exists
					} else {
						if (!getFileOperator().hasFreeSpace(targetFile.getAbsolutePath(), sourceFile.length())) {
							return 11; // not enough free space
						}

						if (!targetFile.createNewFile()) {
							errCode = 4; // target could not be created
						} else {
							FileCopyRunnable copyRunnable = new FileCopyRunnable(this);
							copyRunnable.request = request;
							copyRunnable.source = sourceFile;
							copyRunnable.target = targetFile;
							copyRunnable.run();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					errCode = 4; // target could not be created
				}
			} else {
				errCode = 1; // invalid parameter
			}
		} else {
			errCode = 1; // invalid parameter
		}

		return errCode;
	}

	@Override
	protected void query(CmdRequest request) {
		FileOperator fs = getFileOperator();

		CommandMessage msg = (CommandMessage) request.getPayload();
		CmdParams param = msg.getParams();
		CmdAction action = param.getAction();
		String path = param.getPath();
		String loopStr = param.getRecursive();
		String ftype = param.getFileType();
		String query = param.getQuery();
		String cutValue = msg.getParam();
		
		path = normalizePath(path);

		Logger.debug("FileCmdManager:reponseGet action: " + action.toString());
		switch (action) {
		case dir: {
			boolean isLoop = (loopStr != null && loopStr.equals("1") ? true : false);
			if (cutValue != null) {
				CutParam cutinfo = CutParam.parse(cutValue);
				int limit = cutinfo.getLimit();
				if (limit > 0) {
					PageResponder response = new PageResponder(this, request, cutinfo);
					if (ftype != null) {
						fs.listFilesPaged(path, isLoop, ftype, response);
					} else {
						fs.listFilesPaged(path, isLoop, "all", response);
					}
				}
			} else {
				FileInfo[] finfos = null;
				if (ftype != null) {
					finfos = fs.listFiles(path, isLoop, ftype);
				} else {
					finfos = fs.listFiles(path, isLoop, "all");
				}
				reply(request, category(), finfos);
			}

			break;
		}
		case search: {
			if (cutValue != null) {
				CutParam cutinfo = CutParam.parse(cutValue);
				int limit = cutinfo.getLimit();
				if (limit > 0) {
					fs.search(path, query, new PageResponder(this, request, cutinfo));
				}
			}

			break;
		}
		case prop: {
			FileInfo finfo = fs.getFileInfo(path);
			reply(request, category(), finfo);
			break;
		}
		case searchprop: {
			FileInfo finfo = fs.searchFileInfo(path);
			reply(request, category(), finfo);
			break;
		}
		case md5: {
			String md5 = fs.getMd5(path);
			sendReplyText(request, md5);
			break;
		}
		case read:
		case thumbnail:
		case screenshot: {
			Logger.debug("FileCmdManager:reponseGet, " + action);
			startFileChannel(action, request, param);
			break;
		}
		default:
			;
		}
	}

	@Override
	protected void process(CmdRequest request, CommandMessage msg, CmdAction action) throws IOException {
		FileOperator fs = getFileOperator();

		CmdParams param = msg.getParams();
		String srcPath = null;
		String destPath = null;
        
		String path = param.getPath();
		if (path == null) {
			if (action != CmdAction.bind && action != CmdAction.unbind && action != CmdAction.terminate
					&& action != CmdAction.copy && action != CmdAction.move && action != CmdAction.revert && action != CmdAction.wipedata
					&& action != CmdAction.stopwipedata) {
				throw new NullPointerException("path is null");
			}
		} else {
			path = normalizePath(path);
		}
		FileInfo srcFile = (FileInfo) msg.getRecord();
		if (srcFile != null) {
			srcPath =  srcFile.getSourcePath();
			destPath =  srcFile.getTargetPath();
		}

		int errcode = 0;
		Logger.debug("FileCmdManager:reponseSet action: " + action.toString());
		switch (action) {
		case create: {
			errcode = fs.create(path, param.isDirectory());
			break;
		}
		case del: {
			errcode = fs.delete(path);
			break;
		}
		case rename: {
			errcode = fs.rename(path, param.getNewName());
			break;
		}
		case bind: {
			openChannel(param.getPort());
			break;
		}
		case unbind: {
			stopChannel(param.getPort());
			break;
		}
		case updateid: {
			errcode = fs.updateId(path, param.getId());
			break;
		}
		case copy: {
			errcode = copyFile(srcPath, destPath, request);
			break;
		}
		case move: {
			errcode = moveFile(srcPath, destPath, request);
			break;
		}
		case write: {
			startFileChannel(action, request, param);
			return;
		}
		case terminate: {
			terminateFile(request, param.getTerminateAction(), path);
			break;
		}
		case revert: {
			try {
				ScreenWakeHelper.startScreenWake();
	        	PowerManager pm = (PowerManager)  appContext.getSystemService(Context.POWER_SERVICE);
				if(pm.isScreenOn()){
					  Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		              Ringtone rt = RingtoneManager.getRingtone(appContext, defaultRingtoneUri);
		              rt.play();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			break;
		}
		case wipedata: {
			errcode = fs.wipeData();
			break;
		}
		case stopwipedata: {
			FileManager.wiping = false;
			break;
		}
		case receivefile:{
			Intent intent = new Intent();
			intent.setAction("com.cydalin.mobilego.receive.file");
			intent.putExtra("path", path);
			if(MediaTypes.isImage(path) || MediaTypes.isAudio(path) || MediaTypes.isVideo(path)){
				try {
					MediaScannerConnection.scanFile(appContext, new String[] {path}, null, null);
				} catch (Exception e) {
					Log.e("FileCmdManager", e.toString());
				}
			}
			ReceivedFileDb.getInstance(appContext).addReceivedFile(path);
			appContext.sendBroadcast(intent);
		}
		default: {
		}
		}

		if (errcode == 0) {
			reply(request, category());
		} else if (errcode > 0) {
			getSession().sendError(request, errcode, fs.getErrorMessage(errcode));
		}
	}

	void sendReply(CmdRequest request, CommandType category, String text) {
		if (text == null) {
			return;
		}

		getSession().sendResponse(request, category, text, null, null);
	}

	void sendReplyWithValue(CmdRequest request, CommandType category, String text, long value) {
		CmdParams param = null;
		if (value >= 0) {
			param = new CmdParams();
			param.setLength(String.valueOf(value));
		}

		getSession().sendResponse(request, category, text, param, null);
	}

	void notifyResult(CmdRequest request, PageCallback callback, int page, int pageCount) {
		callback.sendPage(page, pageCount, null);
	}

	private void sendReplyText(CmdRequest request, String text) {
		CmdParams param = new CmdParams();
		param.md5 = text;
		getSession().sendResponse(request, null, null, param, null);
	}

	public InputStream openInputStream(String path) throws FileNotFoundException {
		return new FileInputStream(new File(path));
	}
}
