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
    
    private final int flags;

    private TransferState(int flags) {
        this.flags = flags;
    }

    int mask() {
        return flags;
    }

    public boolean has(TransferState flag) {
        return (this.flags & flag.flags) == flag.flags;
    }

    // A constant is shared by every user, so add and remove give the flags and leave the constant as it is.
    public int add(TransferState flag) {
        return this.flags | flag.flags;
    }

    public int remove(TransferState flag) {
        return has(flag) ? this.flags ^ flag.flags : this.flags;
    }
}
