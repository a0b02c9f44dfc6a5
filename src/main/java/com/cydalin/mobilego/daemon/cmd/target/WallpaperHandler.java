package com.cydalin.mobilego.daemon.cmd.target;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdAction;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;
import com.cydalin.mobilego.daemon.cmd.protocol.CmdHandler;
import com.cydalin.mobilego.daemon.cmd.protocol.CommandMessage;
import com.cydalin.mobilego.daemon.target.WallpaperImage;
import com.cydalin.mobilego.daemon.target.WallpaperProvider;

import java.io.IOException;

public class WallpaperHandler extends BaseHandler implements CmdHandler {
    public WallpaperHandler(Context ctx) {
        super(ctx);
    }

    private WallpaperProvider wallpaperStore() {
        return this.provider.getWallpaperProvider();
    }

    @Override
    protected void process(CmdRequest request, CommandMessage cmd, CmdAction action)
            throws IOException {
        WallpaperProvider store = this.provider.getWallpaperProvider();
        WallpaperImage wp = (WallpaperImage) cmd.getRecord();
        boolean ret = false;
        switch (action) {
            case update:
                ret = store.setWallpaper(wp.path, wp.name);
                break;
            default:
                break;
        }
        if (!ret) {
            throw new UnsupportedOperationException("file isn't exist");
        }
        reply(request, category());
    }

    @Override
    protected CommandType category() {
        return CommandType.wallpaper;
    }

    @Override
    protected void query(CmdRequest request) {
        WallpaperProvider store = wallpaperStore();
        CmdAction action = ((CommandMessage) request.getPayload()).getParams().getAction();
        switch (action) {
            case read:
                reply(request, category(), store.getWallpaper());
                return;
            default:
                return;
        }
    }
}
