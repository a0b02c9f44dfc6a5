package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdParams;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.MediaRecord;
import com.cydalin.mobilego.daemon.target.MediaLibrary;
import com.cydalin.mobilego.daemon.target.AppStats;

/**
 * Shared update, remove and listing handling for targets whose MediaLibrary the subclass
 * supplies.
 */
public abstract class AbstractTargetCmd extends BaseHandler {
    public AbstractTargetCmd(Context context) {
        super(context);
    }

    protected abstract MediaLibrary getMediaManager();

    @Override
    protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
        MediaLibrary mediaManager = getMediaManager();
        MediaRecord item = (MediaRecord) message.getRecord();
        int ack = 0;
        // Actions other than update and remove leave ack at 0 and end in the exception below.
        switch (action) {
            case update:
                ack = mediaManager.update(item);
                break;
            case remove:
                // delete one
                if (item != null) {
                    ack = mediaManager.delete(item);
                } else {
                    // delete all
                    if (mediaManager.getStatistics().count > 0) {
                        ack = mediaManager.deleteAll();
                    } else {
                        ack = 1;
                    }
                }
                break;
        }

        // Here a positive ack means success, and 0 or less throws. InstalledAppInfoCmd treats only
        // 0 as success.
        if (ack > 0) {
            reply(request, category());
        } else {
            throw new UnsupportedOperationException("set nothing");
        }
    }

    @Override
    protected void query(CmdRequest request) {
        MediaLibrary mediaManager = getMediaManager();
        CommandMessage message = (CommandMessage) request.getPayload();
        CmdParams params = message.getParams();
        // length replies with count and size only.
        if (params != null && params.getAction() == CmdAction.length) {
            AppStats stats = mediaManager.getStatistics();
            reply(request, category(), stats.count, stats.totalSize);
            return;
        }

        String cutStr = message.getParam();
        if (cutStr != null) {
            CutParam cutParam = CutParam.parse(cutStr);
            // A limit of 0 or less sends no reply.
            if (cutParam.getLimit() > 0) {
                mediaManager.listItems(new PageResponder(this, request, cutParam));
            }
        } else {
            MediaRecord[] all = mediaManager.getAllItems();
            reply(request, category(), all);
        }
    }
}
