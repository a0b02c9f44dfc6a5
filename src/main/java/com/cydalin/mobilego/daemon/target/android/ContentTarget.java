/*
 * Base for per-provider targets. Subclasses map a target kind to a content URI and may add extra
 * columns to a row's ContentValues. The id column is "_id" unless a subclass overrides it.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.ContentValues;
import android.net.Uri;

import com.cydalin.mobilego.daemon.target.DataMemberItem;
import com.cydalin.mobilego.daemon.target.TargetType;

abstract class ContentTarget {
    final DataMemberManager provider;    
    
    ContentTarget(DataMemberManager provider) {
        super();
        this.provider = provider;           
    }
    
    protected String getIdColumn(TargetType kind)
    {
        return "_id";
    }
  
    protected abstract Uri getUri(TargetType kind);
    
    protected void addValues(DataMemberItem item, ContentValues values, Long parentId) {
        
    }
}
