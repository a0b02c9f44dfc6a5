/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cydalin.mobilego.daemon.target.android;

class MediaPlaceholder {
    //占位类
}
