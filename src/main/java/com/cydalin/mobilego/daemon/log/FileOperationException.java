package com.cydalin.mobilego.daemon.log;

/**
 * Its class name goes to the desktop in the error reply of the request that failed.
 */
public class FileOperationException extends RuntimeException {
}
