/*
 * Holds one content query. The constructor sets the provider and target kind, and the URI,
 * projection, selection, arguments, sort order and grouping are assigned afterwards.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.TargetType;

class TargetQuery {
    final TargetContext provider;
    public TargetType targetKind;    
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;
    public String groupBy;    
    
    public TargetQuery(TargetContext provider, TargetType targetKind) {    
        this.provider = provider;
        this.targetKind = targetKind;       
    }  
}
