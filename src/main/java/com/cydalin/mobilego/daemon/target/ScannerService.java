package com.cydalin.mobilego.daemon.target;

/**
 * Marks the media scan service; it declares no members.
 */
public interface ScannerService {
}
