/*
 * Holds the parameters of a content query: a primary URI with its projection and selection, an
 * alternate URI set, the source and target kinds, a label and a column map. setQuery and
 * setAltQuery each fill three fields at once. selectionArgs, sortOrder, groupBy and the other
 * fields are assigned directly.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.net.Uri;

import com.cydalin.mobilego.daemon.target.TargetType;

import java.util.HashMap;

class QueryArgs {
    final TargetContext provider;
    
    public String label;
    
    public TargetType sourceType;
    public TargetType targetType;
    
    public HashMap columnMap;
    
    public Uri queryUri;
    
    public String[] projection;
    public String selection;    
    public String[] selectionArgs;
    public String sortOrder;
    public String groupBy;    
    
    public Uri altUri;    
    public String[] altProjection;
    public String altSelection;
    
    public QueryArgs(TargetContext provider, TargetType source, TargetType target) {
        this.provider = provider;
        sourceType = source;
        targetType = target;
    }
    
    final void setQuery(Uri uri, String[] projection, String selection) {
        queryUri = uri;
        this.projection = projection;
        this.selection = selection;
    }
    
    final void setAltQuery(Uri uri, String[] projection, String selection) {
        altUri = uri;
        altProjection = projection;
        altSelection = selection;
    }
}
