package com.cydalin.mobilego.daemon.util;

/**
 * Its class name goes to the desktop in the error reply of the request that failed.
 */
public class NoSpaceException extends RuntimeException {
}
