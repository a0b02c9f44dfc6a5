package com.cydalin.mobilego.daemon.exception;

/**
 * Its class name goes to the desktop in the error reply of the request that failed.
 */
public class OperationFailedException extends RuntimeException {
}
