/*
 * Maps the sms kind to the Telephony SMS content URI; any other kind gets null, and no extra
 * values are added.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.net.Uri;
import android.provider.Telephony;

import com.cydalin.mobilego.daemon.target.TargetType;

class SmsTarget extends ContentTarget {    
    final TargetFactory factory;    
    
    SmsTarget(TargetFactory factory) {
        super(factory.provider);
        this.factory = factory;        
    }
    
    @Override
    public Uri getUri(TargetType kind) {
        Uri uri = null;
        if (kind == TargetType.sms) {
            uri = Telephony.Sms.CONTENT_URI;
        }
        return uri;
    }    
}
