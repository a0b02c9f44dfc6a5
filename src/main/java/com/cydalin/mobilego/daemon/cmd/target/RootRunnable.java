package com.cydalin.mobilego.daemon.cmd.target;

import com.cydalin.mobilego.daemon.cmd.protocol.CmdRequest;

class RootRunnable implements Runnable {
    final DeviceInfoManager owner;
    final CmdRequest request;

    RootRunnable(DeviceInfoManager owner, CmdRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public void run() {
        owner.sendValue(request, owner.getType(), null,
                1L);
    }
}
