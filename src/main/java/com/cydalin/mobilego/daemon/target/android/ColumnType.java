/*
 * Lists column value kinds; isStorable is true only for String, Long, Float and Blob.
 */
package com.cydalin.mobilego.daemon.target.android;

enum ColumnType {
    none, String, Long, Float, Blob, Other, Error, Id;
    
    public boolean isStorable() {
        return equals(String) || equals(Long) || equals(Float) ||  equals(Blob);
    }
}
