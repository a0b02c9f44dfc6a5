package com.cydalin.mobilego.daemon.cmd.target;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ImageItem;
import com.cydalin.mobilego.daemon.target.VideoItem;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

import java.util.HashMap;

/**
 * Runs the system media scanner over the requested paths and replies per file with media-store
 * details.
 */
public class MediaScanCmd extends BaseHandler {

	public MediaScanCmd(Context context) {
		super(context);
	}

	/**
	 * Called by MediaScanListener once per scanned file. A null uri returns without any reply.
	 */
	void fillMediaFile(MediaFile file, Uri fileUri) {
		if (fileUri == null)return;
		long id = ContentUris.parseId(fileUri);//获取_id
		file.setId(id);
		// For example, "/external/audio/media/12" splits into "", "external", "audio", "media",
		// "12". So index 2 is the type, more than three parts are needed, and parseId gives 12.
		String[] uriPath = fileUri.getPath().split("/");
		if (uriPath.length > 3) {
			String category = uriPath[2];//获取content类型（audio/video/images）
			file.setMediaType(category);
			if ("audio".equalsIgnoreCase(file.getMediaType())) {
				AudioItem item = provider.getAudioManager().getByUri(fileUri);
				if (item != null) { file.setAudio(item); }
			} else if (file.getMediaType().equalsIgnoreCase("video")) {
				VideoItem item = provider.getVideoManager().getByUri(fileUri);
				if (item != null) { file.setVideo(item); }
			} else if (file.getMediaType().equalsIgnoreCase("images")) {
				ImageItem item = provider.getImageManager().getByUri(fileUri);
				if (item != null) { file.setImage(item); }
			}
		}
		
        file.setMessage((String) null);
        reply(file.getRequest(), category(), file);
	}

	@Override
	protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
		//
		// do nothing
		//
	}

	@Override
	protected CommandType category() {
		return CommandType.mediascanner;
	}

	@Override
	protected void query(CmdRequest request) {
		CommandMessage message = (CommandMessage) request.getMessage();
		DataRecord[] files = message.getRecords();
		if (files == null) {
			return;
		}

		// Keyed by path, so a path is scanned once and its first record wins. Later duplicates get
		// the request but no reply of their own.
		HashMap map = new HashMap();
		for (int i = 0; i < files.length; ++i) {
			MediaFile tmpFile = (MediaFile) files[i];
			tmpFile.setRequest(request);
			if (!map.containsKey(tmpFile.getPath())) {
				map.put(tmpFile.getPath(), tmpFile);
			}
		}

		try {
			/* 1. 开始扫描文件 */
			String[] pathes = (String[]) map.keySet().toArray(new String[0]);
			MediaScannerConnection.scanFile(context, pathes, null, new MediaScanListener(this, pathes, map));
		} catch (Exception e) {
			Log.e("FileCmdManager", e.toString());
		}
	}

}
