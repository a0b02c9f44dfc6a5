package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.MediaManager;

/**
 * Media command bound to the video manager and the video module type.
 */
public class VideoCommand extends MediaCommand {

  public VideoCommand(Context context) {
    super(context);
  }

  @Override
  protected CommandType getType() {
    return CommandType.video;
  }

  @Override
  protected MediaManager getManager() {
    return managers.getVideoManager();
  }


}
