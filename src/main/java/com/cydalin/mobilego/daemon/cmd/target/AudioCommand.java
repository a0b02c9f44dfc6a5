package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.MediaLibrary;

/**
 * Media command bound to the audio manager and the audio module type.
 */
public class AudioCommand extends AbstractTargetCmd {

  public AudioCommand(Context context) {
    super(context);
  }

  @Override
  protected CommandType category() {
    return CommandType.audio;
  }

  @Override
  protected MediaLibrary getMediaManager() {
    return provider.getAudioManager();
  }
}
