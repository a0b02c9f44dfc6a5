package com.cydalin.mobilego.daemon;

/**
 * The handler ConnectionState keeps for the connection's control; nothing calls on it.
 */
public interface ControlHandler {
}
