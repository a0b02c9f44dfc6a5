package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.cydalin.mobilego.ClientConnection;
import com.cydalin.mobilego.ServerEndpoint;
import com.cydalin.mobilego.daemon.cmd.RootManager;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.system.root.SuShell;
import com.cydalin.mobilego.daemon.filetransfer.CompressTask;
import com.cydalin.mobilego.daemon.filetransfer.DecompressTask;
import com.cydalin.mobilego.daemon.target.FileOperator;
import com.cydalin.mobilego.daemon.target.MmsPartInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;

public class FileStreamCmdManager extends BaseHandler{
	static final String LOG_TAG = "FileStreamCmdManager";
	private native int StartServerFromJNI(int port);
	private native int UploadFileFromJNI(int port, String filePath,
			long fileSize, long freeSpace, boolean isCreate);
	private native int StopServerFromJNI(int port);
	private native int DownloadFileFromJNI(int port, String filePath);
	private native int DownloadThumbnailFromJNI(int port, byte[] fileData,
			long size);
	private native byte[] UploadFileDataFromJNI(long fileSize);
	private native int UploadThumbnailFileFromJNI(int port, long fileSize);
	
	public ExecutorService executor;
	
	static {
        System.loadLibrary("file_stream_server");
    }

	private int boundPort;

	private ServerEndpoint transferServer;
    
	// Tries up to 20 consecutive ports starting at basePort; returns the first bindable one, or 0.
	private int findAvailablePort(int basePort) {
		ServerSocket availableSocket = null;
		int port = 0;
		for (int i = 0; i < 20; i++) {
			try {
				availableSocket = new ServerSocket(basePort + i);
				if (availableSocket != null) {
					port = availableSocket.getLocalPort();
				}
				Log.v("FileStream", "new port:" + String.valueOf(port));
				break;
			} catch (IOException ioe) {
			}
		}
		if (availableSocket != null) {
			try {
				availableSocket.close();
			} catch (Exception e) {
			}
		}
		return port;
	}
	
	private static long getFileLength(String filePath) {
		File file = new File(filePath);
		return file.length();
	}
	
	public FileStreamCmdManager(Context context) {
		super(context);
	}

	@Override
	protected CommandType category() {
		return CommandType.filestream;
	}

	@Override
	protected void query(CmdRequest request) {
		CmdAction action = getAction(request);
		switch (action) {
			case read:
				doRead(request);
				break;
			case thumbnail:
				doFileThumbnail(request);
				break;
			case mmspart:
				doMmsThumbnail(request);
				break;
			default:
				throw new UnsupportedOperationException("unsupported action.");
		}
	}

	private void doBind(CmdRequest request) {		
		int portId = getRequestPort(request);
		Log.d("FileStream", "DoBind, port:" + String.valueOf(portId));
		int ret = 0;
		
		int availablePort = findAvailablePort(portId);
		if (0 == availablePort) {
			Log.e("FileStream", "find available port failed");
			getSession().sendError(request, 0x01, "find available port failed.");
			return;
		}
		
		Log.d("FileStream", "DoBind, new port:" + String.valueOf(availablePort));

		ret = StartServerFromJNI(availablePort);
		if (ret == 0) {
			Log.d("FileStream", "DoBind, StartServerFromJNI succeeded. \n");
			respondWithPort(request, category(), null, availablePort);
			this.boundPort = availablePort;
		} else {
			Log.e("FileStream", "DoBind, StartServerFromJNI failed. \n");
			getSession().sendError(request, ret, "create server failed.");
		}
	}

	private void doUnbind(CmdRequest request) {
		Log.d("FileStream", "DoUnBind Enter");
		int portId = getRequestPort(request);
		Log.d("FileStream", "DoUnBind, port:" + String.valueOf(portId));
		
		StopServerFromJNI(portId);
		reply(request, category());
	}

	private void doRead(CmdRequest request) {
		int ret = 0;
		Log.d(LOG_TAG, "DoReadFile Enter");
		
		int portId = getRequestPort(request);
		String filePath = getRequestPath(request);		
		Log.d(LOG_TAG, "DoReadFile, path:" + filePath);
		
		if (filePath.length() <=0 || filePath.length() >= 260) {
			Log.e(LOG_TAG, "the size of file path is : " + filePath.length());
		}

		File file = new File(filePath);
		boolean bPathExist = false;
		try {
			bPathExist = file.exists();
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception e: " + e.toString());
			bPathExist = false;
		}
		if (bPathExist) {
			if (file.isDirectory()) {
				Log.d(LOG_TAG, "dir : " + filePath);
				boolean success = ensureTransferServer();
				if(success){
					if (!SuShell.isSuGranted() && SuShell.findSuPath().endsWith("su")) {
						getSession().getSuSettings().setSuState("1");
					}
					SuShell.askForSuPermission();
					respondWithSize(request, category(), null, 0);
					try {
						ClientConnection s = transferServer.accept();
						CompressTask ct = new CompressTask(filePath, s);
						Thread t = new Thread(ct);
						t.start();
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						releaseTransferServer();
					}						
				}
				return;
			}

			if (!file.canRead()) {
				RootManager.runCommand(RootManager.getShell(), "chmod 777 "+ String.format("'%s'", file.getAbsolutePath().replace("'", "'\\''")));
			}

			boolean bOpenSuccess = false;
			try {
				bOpenSuccess = file.canRead();
			} catch (Exception e) {
				Log.e("FileStream", "Exception e: " + e.toString());
			}
			if (bOpenSuccess) {
				long fileSize = FileStreamCmdManager.getFileLength(filePath);
				Log.d("FileStream", "DoReadFile, size:"	+ String.valueOf(fileSize));

				ret = DownloadFileFromJNI(portId, filePath);
				if (ret == 0) {
					Log.d("FileStream", "DoReadFile, DownloadFileFromJNI succeeded. \n");
					respondWithSize(request, category(), null, fileSize);
				} else {
					Log.e("FileStream", "DoReadFile, DownloadFileFromJNI failed. \n");
					getSession().sendError(request, ret, "start reading file failed.");
				}
			} else {
				Log.e("FileStream", "open file failed(without read permission).");
				getSession().sendError(request, 0x0a, "open file failed(without read permission).");
				return;
			}
		}
		else {
			Log.e(LOG_TAG, "file does not exist.");
			getSession().sendError(request, 0x18, "file does not exist.");
			return;
		}
	}

	private void doWriteFile(CmdRequest request, boolean isCreate) {
		Log.d("FileStream", "DoWriteFile Enter");
		int ret = 0;
		int portId = getRequestPort(request);
		String filePath = getRequestPath(request);
		long fileSize = 0;
		File dir = new File(filePath);
		Log.d(LOG_TAG, "path : " + filePath);
		if(dir.isDirectory()){
			boolean success = this.ensureTransferServer();
			if(success){					
				Log.d(LOG_TAG, "dir : " + filePath);
				if (!SuShell.isSuGranted() && SuShell.findSuPath().endsWith("su")) {
					getSession().getSuSettings().setSuState("1");
				}
				SuShell.askForSuPermission();
				String packageName = filePath.substring(filePath.lastIndexOf('/')+1);
				PackageManager pm = context.getPackageManager();
				PackageInfo info;
				try {
					info = pm.getPackageInfo(packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					this.releaseTransferServer();
					getSession().sendException(request, e);
					return;				
				}
				
				String appUid = new Integer(info.applicationInfo.uid).toString();
				Log.d("FileStream", "DoWriteFile --- response");
				this.reply(request, category());
				try {
					ClientConnection s = this.transferServer.accept();
					DecompressTask dt = new DecompressTask(filePath,s,appUid);
					Thread t = new Thread(dt);
					t.start();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					this.releaseTransferServer();
				}
				return;					
			}
			return;
		}
		
		Log.d(LOG_TAG, "DoWriteFile, Path:" + filePath);
		if (filePath.length() <=0 || filePath.length() >= 260) {
			Log.e(LOG_TAG, "the size of file path is : " + filePath.length());
		}

		fileSize = getRequestSize(request);
		Log.d(LOG_TAG, "DoWriteFile, Size:"
				+ String.valueOf(fileSize));

		long freeSpace = 0;

		if (filePath.startsWith("/data/data"))
			freeSpace = getDataPartitionFreeSpace();
		else {
			freeSpace = getFreeSpace(filePath);
		}
		Log.d("FileStream", "DoWriteFile, Free Space: "
				+ String.valueOf(freeSpace));
		long MaxFileSize = 0x80000000L;
		Log.d("FileStream", "Max Size: " + String.valueOf(MaxFileSize));

		if (isCreate && fileSize > 0) {
			if (fileSize > freeSpace) {
				Log.e("FileStream", "no enough free space.");
				getSession().sendError(request, 0x15, "no enough space.");
				return;
			}
		}

		long offset = 0;
		File file = new File(filePath);
		if (file.exists()) {
			if (!isCreate) {
				offset = file.length();
			}
		} else {
			if (!isCreate) {
				Log.e("FileStream", "file does not exist.");
				getSession().sendError(request, 0x18, "file does not exist.");
				return;
			}
			ret = -1;
			try {
				ret = getFileOperator().createFile(filePath, false);
			} catch (Exception e) {
			}

			if (ret != 0) {
				Log.e("FileStream", "create file failed: ret:"+ String.valueOf(ret));
				getSession().sendError(request, 0x08, "create file failed.");
				return;
			}
		}

		file = new File(filePath);
		if (file.canWrite() && file.canRead()) {
			ret = UploadFileFromJNI(portId, filePath, fileSize, freeSpace, isCreate);
		} else {
			ret = RootManager.runCommand(RootManager.getShell(), "chmod 777 "
					+ String.format("'%s'", file.getAbsolutePath().replace("'", "'\\''")));
			if (ret == 0) {
				ret = UploadFileFromJNI(portId, filePath, fileSize, freeSpace, isCreate);
			}
		}

		if (ret == 0) {
			Log.d("FileStream", "DoWriteFile, UploadFileFromJNI succeeded. \n");
			if (isCreate) {
				reply(request, category());
			} else {
				respondWithSize(request, category(), null, offset);
			}
		} else {
			Log.e("FileStream", "DoWriteFile, UploadFileFromJNI failed. \n");
			getSession().sendError(request, ret, "start writing file failed.");
			return;
		}
	}

	private void doFileThumbnail(CmdRequest request) {
		int ret = 0;
		Log.d("FileStream", "DoFileThumbnail Enter");

		int portId = getRequestPort(request);

		CmdParams param = ((CommandMessage) request.getPayload()).getParams();
		MmsPartInfo info = new MmsPartInfo();
		info.partId = param.getPartId();
		info.path = param.getPath();
		info.type = param.getMime();
		info.height = param.getHeight();
		info.width = param.getWidth();
		Log.d("FileStream", "DoFileThumbnail, path:" + info.path);

		byte[] data = null;
		try {
			data = provider.getThumbnailService().createThumbnail(info);
		} catch (Exception e) {
			Log.e("FileStream", "create file thumbnail exception: " + info.path, e);
		}

		if ((null != data) && (data.length != 0)) {
			Log.d("FileStream", "DoFileThumbnail, creating file thumbnail succeeded.");
			ret = DownloadThumbnailFromJNI(portId, data, data.length);
			if (ret == 0) {
				Log.d("FileStream", "DoFileThumbnail, DownloadThumbnailFromJIN succeeded. \n");
				respondWithSize(request, category(), null, data.length);
			} else {
				Log.e("FileStream", "DoFileThumbnail, DownloadThumbnailFromJIN failed. \n");
				getSession().sendError(request, ret, "start file thumbnail download failed.");
			}
		} else {
			Log.w("FileStream", "DoFileThumbnail, creating file thumbnail failed.");
			getSession().sendError(request, 0x19, "get file thumbnail failed.");
		}
	}

	private void doMmsThumbnail(CmdRequest request) {
		int ret = 0;
		Log.d("FileStream", "DoFileThumbnail Enter");

		int portId = getRequestPort(request);

		CmdParams param = ((CommandMessage) request.getPayload()).getParams();
		MmsPartInfo info = new MmsPartInfo();
		info.partId = param.getPartId();
		if(getMmsPartSize(Integer.parseInt(info.partId)) > 10 * 1024 * 1024){
			getSession().sendError(request, 0x16, "mms file size is larger than 10MB");
			return;
		}
		Log.d("FileStream", "DoFileThumbnail, path:" + info.path);

		byte[] data = null;
		try {
			data = getMmsPartData(info.partId);
		} catch (Exception e) {
			Log.e("FileStream", "create file thumbnail exception: " + info.path, e);
		}

		if ((null != data) && (data.length != 0)) {
			Log.d("FileStream", "DoFileThumbnail, creating file thumbnail succeeded.");
			ret = DownloadThumbnailFromJNI(portId, data, data.length);
			if (ret == 0) {
				Log.d("FileStream", "DoFileThumbnail, DownloadThumbnailFromJIN succeeded. \n");
				respondWithSize(request, category(), null, data.length);
			} else {
				Log.e("FileStream", "DoFileThumbnail, DownloadThumbnailFromJIN failed. \n");
				getSession().sendError(request, ret, "start file thumbnail download failed.");
			}
		} else {
			Log.w("FileStream", "DoFileThumbnail, creating file thumbnail failed.");
			getSession().sendError(request, 0x19, "get file thumbnail failed.");
		}

	}
	
	private long getMmsPartSize(int partId){
		Uri dataUri = Uri.parse("content://mms/part/" + partId);
		InputStream is = null;
		long result = 0;
		try {
			is = context.getContentResolver().openInputStream(dataUri);
			
			byte[] buffer = new byte[8192];
			int len = 0;
			while((len = is.read(buffer)) != -1){
				result += len;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		return result;		
	}

	private byte[] getMmsPartData(String partId) {
		Uri dataUri = Uri.parse("content://mms/part/" + partId);

		InputStream is = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			is = context.getContentResolver().openInputStream(dataUri);
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return baos.toByteArray();
	}

	private void doThumbnailWrite(CmdRequest request) {
		int ret = 0;
		Log.d("FileStream", "DoThumbnailWriteFile Enter");

		int portId = getRequestPort(request);
		long fileSize = getRequestSize(request);
		Log.d("FileStream", "DoWriteFile, Size:"
				+ String.valueOf(fileSize));

		ret = UploadThumbnailFileFromJNI(portId, fileSize);

		if (ret == 0) {
			reply(request, category());
		} else {
			Log.e("FileStream", "DoWriteFile, UploadFileFromJNI failed. \n");
			getSession().sendError(request, ret, "start writing file failed.");
		}
	}

	private void doInsertMmsPart(CmdRequest request) {
		CmdParams param = ((CommandMessage) request.getPayload()).getParams();

		MmsPartInfo info = new MmsPartInfo();
		info.partId = param.getPartId();
		Log.d(LOG_TAG, "begin write mms part:" + info.partId);
		long fileSize = getRequestSize(request);
		byte[] data = UploadFileDataFromJNI(fileSize);
		if (data.length > 0) {
			ByteArrayInputStream bais = null;
			OutputStream output = null;
			Uri dataUri = Uri.parse("content://mms/part/" + info.partId);
			try {
				boolean writeSuccess = false;
				bais = new ByteArrayInputStream(data);

				output = context.getContentResolver().openOutputStream(dataUri);

				byte[] buffer = new byte[8192];
				int len = 0;
				while ((len = bais.read(buffer)) != -1) {
					writeSuccess = true;
					output.write(buffer, 0, len);
				}

				if (writeSuccess) {
					Log.d(LOG_TAG, "write mmspart ok! partid:" + info.partId);
				}

				output.flush();
				output.close();
				bais.close();
				reply(request, category());
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		getSession().sendError(request, 0x08, "start writing file failed.");
	}

	private static boolean fileExists(String filePath) {
		boolean bPathExist = false;
		File file;
		try {
			file = new File(filePath);
			bPathExist = file.exists();
		} catch (Exception e) {
			bPathExist = false;
		}
		return bPathExist;
	}

	public static long getDataPartitionFreeSpace() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
	
	// Free space of the nearest existing parent directory of path, or -1 on failure.
	private static long getFreeSpace(String path) {
		String fsPath = new String(path);
		String devPath = new String();
		while (true) {
			int last = fsPath.lastIndexOf("/");
			if (last == -1)
				break;
			fsPath = fsPath.substring(0, last);
			if (fileExists(fsPath)) {
				devPath = fsPath;
				break;
			}
		}

		Log.d("FileStream", "Dev Path: " + devPath);

		long blockSize = 0;
		long availableBlocks = 0;

		try {
			StatFs stat = new StatFs(devPath);
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		} catch (Exception e) {
			Log.e("FileStream", "GetFreeSpace exception: " + e.toString());
			return -1;
		}

		return availableBlocks * blockSize;
	}

	static ServerEndpoint mmsServer;
	private int mmsPort;
	
	@Override
	public void release() {
		Log.d("FileStream", "close");
		StopServerFromJNI(this.boundPort);
	}

	private CmdAction getAction(CmdRequest request) {
		return ((CommandMessage) request.getPayload()).getParams().getAction();
	}

	private String getRequestPath(CmdRequest request) {
		return ((CommandMessage) request.getPayload()).getParams().getPath();
	}

	private long getRequestSize(CmdRequest request) {
		return ((CommandMessage) request.getPayload()).getParams().getLength();
	}

	private int getRequestPort(CmdRequest request) {
		return ((CommandMessage) request.getPayload()).getParams().getPort();
	}

	private void respondWithSize(CmdRequest request, CommandType category, String text, long size) {
		CmdParams params = size >= 0 ? new CmdParams() : null;
		if (params != null) {
			params.setLength(String.valueOf(size));
		}
		getSession().sendResponse(request, category, text, params, null);
	}

	private void respondWithPort(CmdRequest request, CommandType category, String text, long port) {
		CmdParams params = port >= 0 ? new CmdParams() : null;
		if (params != null) {
			params.setOffset(String.valueOf(port));
		}
		getSession().sendResponse(request, category, text, params, null);		
	}

	private FileOperator getFileOperator() {
		return provider.getFileManager();
	}

	// Lazily opens the server socket used for directory transfers.
	private boolean ensureTransferServer() {
		if (transferServer != null) {
			return true;
		}
		try {
			transferServer = new ServerEndpoint(7869);
			transferServer.setReuseAddress(true);
			transferServer.setTimeout(2000);
			return true;
		} catch (Exception e) {
			Log.d(LOG_TAG, " fail to create transfer server socket ! ");
			e.printStackTrace();
			return false;
		}
	}

	private void releaseTransferServer() {
		if (transferServer != null) {
			try {
				transferServer.close();
				transferServer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void process(CmdRequest request, CommandMessage commandMessage, CmdAction action) {
		switch (action) {
		case write:
			doWriteFile(request,false);
			break;
		case create:
			doWriteFile(request, true);
			break;
		case bind:
			doBind(request);
			break;			
		case unbind:
			doUnbind(request);
			break;
		case mmspart:
			doThumbnailWrite(request);
			break;
		case insertmmspart:
			doInsertMmsPart(request);
			break;
		case initmms:
			initMms(request);
			break;
		case bindmms:
			startMmsServer(request);
			break;
		case unbindmms:
			stopMmsServer();
			break;
		default:
			throw new UnsupportedOperationException("unsupported action.");				
		}
	}
	
	public void startMmsServer(CmdRequest request) {
		try {
			int portId = getRequestPort(request);
			if (mmsServer == null || !mmsServer.isBound()) {
				int availablePort = findAvailablePort(portId);
				mmsServer = new ServerEndpoint(availablePort);

				respondWithPort(request, category(), null, availablePort);
				FileStreamAcceptThread lt = new FileStreamAcceptThread(this);
				lt.start();
			} else {
				this.mmsPort = mmsServer.getLocalPort();
				respondWithPort(request, category(), null, this.mmsPort);
				return;
			}
		} catch (Exception ioe) {
			getSession().sendError(request, -1, "create server failed.");
		}
	}
	
	public void stopMmsServer() {
		if (mmsServer != null) {
			try {
				mmsServer.close();
				mmsServer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	int mmsPartId;
	long fileSize;
	public void initMms(CmdRequest request) {
		CmdParams params = ((CommandMessage) request.getPayload()).getParams();
		mmsPartId = Integer.valueOf(params.getPartId());
		fileSize = getRequestSize(request);
		
		long freeSpace = getDataPartitionFreeSpace();
		if (freeSpace > 0 && fileSize > freeSpace) {
			getSession().sendError(request, 0x15, "no enough space.");
			return;
		}
		reply(request, category());
	}
}
