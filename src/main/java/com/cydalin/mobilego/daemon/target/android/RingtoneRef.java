/*
 * Holds one media row's id and flag value, plus its creator.
 */
package com.cydalin.mobilego.daemon.target.android;

class RingtoneRef {
    long mediaId;
    int ringtoneFlag;
    final Object owner;

    RingtoneRef(Object owner) {
        this.owner = owner;
    }
}
