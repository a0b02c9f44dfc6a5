package com.cydalin.mobilego.daemon.channel;

enum TransferState {
    none(0),
    waitAccept(1),
    connected(2),
    read(4),
    readCancel(8),
    upload(16),
    write(32),
    writeCancel(64);
    
    private int flags;

    private TransferState(int flags) {
        this.flags = flags;
    }

    int mask() {
        return flags;
    }

    public boolean has(TransferState flag) {
        return (this.flags & flag.flags) == flag.flags;
    }

    public void add(TransferState flag) {
        this.flags |= flag.flags;
    }

    public void remove(TransferState flag) {
        if (has(flag)) {
            this.flags ^= flag.flags;
        }
    }
}
