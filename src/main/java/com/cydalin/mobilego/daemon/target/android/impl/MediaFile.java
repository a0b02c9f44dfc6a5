package com.cydalin.mobilego.daemon.target.android.impl;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.MediaRecord;
import com.cydalin.mobilego.daemon.target.DataRecord;

/**
 * A file the desktop asks to have scanned: its path and mime type, the request to answer, and
 * after the scan its media-store id, media type (audio, video or images) and record.
 */
public class MediaFile implements DataRecord {
	private String path;
	private String mimeType;
	private CmdRequest request;
	private long id;
	private String mediaType;
	private MediaRecord info;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public CmdRequest getRequest() {
		return request;
	}

	public void setRequest(CmdRequest request) {
		this.request = request;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public MediaRecord getInfo() {
		return info;
	}

	public void setInfo(MediaRecord info) {
		this.info = info;
	}
}
