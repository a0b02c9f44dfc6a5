/*
 * Maps the contact and data kinds to the ContactsContract raw contacts and data URIs, and returns
 * null for any other kind.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.DataMemberItem;
import com.cydalin.mobilego.daemon.target.TargetType;

class ContactTarget extends ContentTarget {    
    final TargetFactory factory;    
    
    ContactTarget(TargetFactory factory) {
        super(factory.provider);
        this.factory = factory;            
    }
    
    @Override
    protected void addValues(DataMemberItem item, ContentValues values, Long parentId) {
        // A data row is tied to its parent raw contact by storing parentId in raw_contact_id; with
        // no parentId the column is left unset.
        if (item.kind == TargetType.data && parentId != null) {
            values.put("raw_contact_id", parentId);
        }
    }

    @Override
    public Uri getUri(TargetType kind) {
        Uri uri = null;
        switch(kind) {
        case contact:
            uri = android.provider.ContactsContract.RawContacts.CONTENT_URI;
            break;
        case data:
            uri = android.provider.ContactsContract.Data.CONTENT_URI;
            break;
        }
        return uri;
    }

}
