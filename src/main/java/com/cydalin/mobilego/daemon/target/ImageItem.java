package com.cydalin.mobilego.daemon.target;

/**
 * An image file of the media store.
 */
public class ImageItem extends MediaRecord {
}
