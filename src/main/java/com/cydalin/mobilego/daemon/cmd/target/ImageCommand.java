package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.MediaLibrary;

/**
 * Media command bound to the image manager and the image module type.
 */
public class ImageCommand extends AbstractTargetCmd {

  public ImageCommand(Context context) {
    super(context);
  }

  @Override
  protected CommandType category() {
    return CommandType.image;
  }

  @Override
  protected MediaLibrary getMediaManager() {
    return provider.getImageManager();
  }


}
