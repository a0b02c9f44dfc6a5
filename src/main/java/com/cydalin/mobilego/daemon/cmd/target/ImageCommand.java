package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.MediaManager;

/**
 * Media command bound to the image manager and the image module type.
 */
public class ImageCommand extends MediaCommand {

  public ImageCommand(Context context) {
    super(context);
  }

  @Override
  protected CommandType getType() {
    return CommandType.image;
  }

  @Override
  protected MediaManager getManager() {
    return managers.getImageManager();
  }


}
