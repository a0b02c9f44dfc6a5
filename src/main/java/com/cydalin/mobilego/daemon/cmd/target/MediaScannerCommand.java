package com.cydalin.mobilego.daemon.cmd.target;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.target.AudioItem;
import com.cydalin.mobilego.daemon.target.DataRecord;
import com.cydalin.mobilego.daemon.target.ImageItem;
import com.cydalin.mobilego.daemon.target.VideoItem;
import com.cydalin.mobilego.daemon.target.android.MediaScanQueue;
import com.cydalin.mobilego.daemon.target.android.impl.MediaFile;

public class MediaScannerCommand extends BaseHandler {

  public MediaScannerCommand(Context context) {
    super(context);
  }

  @Override
  protected CommandType category() {
    return CommandType.mediascanner;
  }

  @Override
  protected void query(CmdRequest request) {
    CommandMessage payload = (CommandMessage) request.getPayload();
    DataRecord[] items = payload.getData();
    // A payload without contacts starts no scan and sends no reply.
    if (items != null) {
      MediaFile[] list = new MediaFile[items.length];
      for (int i = 0; i < items.length; i++) {
        // Each incoming item must be a MediaFile or the cast throws; the request is stored so the
        // later asynchronous reply can find it.
        MediaFile entry = (MediaFile) items[i];
        list[i] = entry;
        Log.e("MediaScannerCmdManager", list[i].getPath());
        entry.setRequest(request);
      }
      MediaScanQueue queue = provider.getScanQueue();
      // The listener is installed once and reused by every later scan through this queue.
      if (queue.getListener() == null)
        queue.setListener(new ScanListener(this));
      queue.enqueueAndScan(list);
    }
  }

  void handleUri(MediaFile entry, Uri uri) {
    // A result for a session that has ended (its provider released) is dropped.
    if (uri == null || provider == null)
      return;
    entry.setId(ContentUris.parseId(uri));
    String path = uri.getPath();
    // A path such as "/external/audio/media/12" splits into "", "external", "audio", "media",
    // "12", so index 2 holds the media type.
    String[] parts = path.split("/");
    // Shorter paths get no type or info but still receive a reply.
    if (parts.length > 3) {
      entry.setMediaType(parts[2]); // audio,video,images
      if ("audio".equalsIgnoreCase(entry.getMediaType())) {
        AudioItem audioInfo = provider.getAudioManager().getItem(uri);
        if (audioInfo != null) {
          entry.setInfo(audioInfo);
        }
      } else if (entry.getMediaType().equalsIgnoreCase("video")) {
        VideoItem videoInfo = provider.getVideoManager().getItem(uri);
        if (videoInfo != null) {
          entry.setInfo(videoInfo);
        }
      } else if (entry.getMediaType().equalsIgnoreCase("images")) {
        ImageItem imgInfo = provider.getImageManager().getItem(uri);
        if (imgInfo != null) {
          entry.setInfo(imgInfo);
        }
      }
    }
    // The path is cleared before the entry is sent back in the reply.
    entry.setPath(null);
    reply(entry.getRequest(), category(), entry);
  }

  /**
   * Tells the desktop that a file's scan failed, unless its session has ended.
   */
  void replyError(CmdRequest request, CommandType type) {
    if (provider != null)
      session.sendException(request, new IllegalStateException(type + " scan failed"));
  }

  @Override
  protected void process(CmdRequest request, CommandMessage payload, CmdAction action) {
  }

}
