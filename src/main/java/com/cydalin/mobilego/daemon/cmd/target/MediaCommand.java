package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.target.MediaItem;
import com.cydalin.mobilego.daemon.target.MediaManager;
import com.cydalin.mobilego.daemon.target.AppPageResult;

/**
 * Shared request handling for audio, image and video; subclasses supply only the module type and
 * manager.
 */
public abstract class MediaCommand extends BaseCmdManager {

  public MediaCommand(Context context) {
    super(context);
  }

  protected abstract MediaManager getManager();

  @Override
  protected void handleRequest(CmdRequest request) {
    MediaManager manager = getManager();
    CommandMessage payload = (CommandMessage) request.getPayload();
    CmdParams params = payload.getParams();
    // A length action answers with the page total and items only; the selector and full-list paths
    // below are skipped.
    if (params != null && params.getAction() == CmdAction.length) {
      AppPageResult result = manager.getPage();
      replyPage(request, getType(), result.total, result.items);
      return;
    }

    String selector = payload.getSelector();
    if (selector != null) {
      MediaSelector mediaSelector = MediaSelector.parse(selector);
      // A selector that parses to zero entries queues nothing and sends no reply.
      if (mediaSelector.count() > 0) {
        manager.enqueue(new PendingCmd(this, request, mediaSelector));
      }
      return;
    }

    MediaItem[] items = manager.getItems();
    reply(request, getType(), items);
  }


  @Override
  protected void applyChange(CmdRequest request, CommandMessage payload, CmdAction action) {
    MediaManager manager = getManager();
    MediaItem item = (MediaItem) payload.getData();
    int result = 0;
    switch (action) {
      case update:
        result = manager.update(item);
        break;
      case remove:
        // With no item, remove clears everything; if nothing is there the result is set to 1 so an
        // empty remove still succeeds.
        if (item != null)
          result = manager.remove(item);
        else if (manager.getPage().total > 0)
          result = manager.removeAll();
        else
          result = 1;
        break;
    }
    // Any result of zero or less becomes an exception instead of a reply.
    if (result <= 0)
      throw new UnsupportedOperationException("set nothing");
    reply(request, getType());
  }
}
