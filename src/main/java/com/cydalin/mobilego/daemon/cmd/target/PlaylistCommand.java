package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.PlaylistInfo;
import com.cydalin.mobilego.daemon.target.PlaylistManager;

public class PlaylistCommand extends BaseCmdManager {

  public PlaylistCommand(Context context) {
    super(context);
  }

  private PlaylistManager getPlaylistManager() {
    return managers.getPlaylistManager();
  }

  @Override
  protected CommandType getType() {
    return CommandType.playlist;
  }

  @Override
  protected void handleRequest(CmdRequest request) {
    PlaylistManager manager = getPlaylistManager();
    PlaylistInfo[] items = (PlaylistInfo[]) manager.getAll();
    reply(request, getType(), items);
  }

  @Override
  protected void applyChange(CmdRequest request, CommandMessage payload, CmdAction action) {
    PlaylistManager manager = getPlaylistManager();
    PlaylistInfo info = (PlaylistInfo) payload.getData();
    int result = 0;
    switch (action) {
      case add:
        result = manager.add(info);
        if(result > 0){
          // The reply carries a copy of the info once the manager reports success.
          PlaylistInfo item = info.copy();
          reply(request, getType(), item);
          return;
        }
        break;
      case update:
        result = manager.update(info);
        if(result > 0){
          PlaylistInfo item = info.copy();
          reply(request, getType(), item);
          return;
        }
        break;
      case remove:
        // With no info, remove clears every playlist; clear must return more than zero or the
        // check below throws.
        if (info != null)
          result = manager.remove(info);
        else
          result = manager.clear();
        break;
    }
    if (result <= 0)
      throw new UnsupportedOperationException("set nothing");
    reply(request, getType());
  }
}
