package com.cydalin.mobilego.daemon.target;

/**
 * A playlist member: its row id as value, the audio it plays and its place in the list.
 */
public class PlaylistItem extends ChangeBase {
  public String audioId;
  public String playOrder;
}
