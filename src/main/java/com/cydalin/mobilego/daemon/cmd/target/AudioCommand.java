package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.target.MediaManager;

/**
 * Media command bound to the audio manager and the audio module type.
 */
public class AudioCommand extends MediaCommand {

  public AudioCommand(Context context) {
    super(context);
  }

  @Override
  protected CommandType getType() {
    return CommandType.audio;
  }

  @Override
  protected MediaManager getManager() {
    return managers.getAudioManager();
  }
}
