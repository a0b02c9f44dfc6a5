package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.MediaLibrary;

/**
 * Media command bound to the video manager and the video module type.
 */
public class VideoCommand extends AbstractTargetCmd {

  public VideoCommand(Context context) {
    super(context);
  }

  @Override
  protected CommandType category() {
    return CommandType.video;
  }

  @Override
  protected MediaLibrary getMediaManager() {
    return provider.getVideoManager();
  }


}
