/*
 * Maps the group kind to the ContactsContract groups URI; any other kind gets null, and no extra
 * values are added.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.TargetType;

class GroupTarget extends ContentTarget {
    final TargetFactory factory;
    
    GroupTarget(TargetFactory factory) {        
        super(factory.provider);
        this.factory = factory;      
    }
    
    @Override
    public Uri getUri(TargetType kind) {
        Uri uri = null;
        if (kind == TargetType.group) {
            uri = android.provider.ContactsContract.Groups.CONTENT_URI;
        }
        return uri;
    }
}
