package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.PlaylistStore;
import com.cydalin.mobilego.daemon.target.PlaylistChange;

/**
 * Playlist add, update and remove through the PlaylistStore. A query returns every playlist.
 */
public class PlaylistCmd extends BaseHandler {
    public PlaylistCmd(Context context) {
        super(context);
    }

    private PlaylistStore getPlaylistManager() {
        return provider.getPlaylistManager();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage message, CmdAction action) {
        PlaylistStore storeMgr = getPlaylistManager();
        PlaylistChange labelPlaylist = (PlaylistChange) message.getRecord();
        int ack = 0;
        switch (action) {
            case add :
                ack = storeMgr.add(labelPlaylist);
                // A successful add or update replies with a copy of the submitted record and skips
                // the plain reply below.
                if( ack > 0 ) {
                    PlaylistChange comm = labelPlaylist.copyChanged();
                    reply( request, category(), comm );
                    return;
                };
                break;
                
	    	case update :
                ack = storeMgr.update(labelPlaylist);
                if( ack > 0 ) {
                    PlaylistChange comm = labelPlaylist.copyChanged();
                    reply( request, category(), comm );
                    return;
                };
                break;

	    	case remove :
	            // delete one
                if (labelPlaylist != null) {
                    ack = storeMgr.remove(labelPlaylist);
                } else {
                    // delete all
                    ack = storeMgr.removeAll();
                }
                break;
        }

        // A positive ack is success. Anything else throws, including failed add or update and
        // unlisted actions.
        if (ack > 0) {
            reply(request, category());
        } else {
            throw new UnsupportedOperationException("set nothing");
        }
    }

    @Override
    protected CommandType category() {
        return CommandType.playlist;
    }

    @Override
    protected void query(CmdRequest request) {
        PlaylistStore storemgr = getPlaylistManager();
        // If getAll returns anything other than a PlaylistChange array, this cast throws
        // ClassCastException.
        final PlaylistChange[] playlist = (PlaylistChange[]) storemgr.getAll();
        reply(request, category(), playlist); 
    }
}
