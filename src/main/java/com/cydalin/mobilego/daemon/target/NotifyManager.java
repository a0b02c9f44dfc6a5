package com.cydalin.mobilego.daemon.target;

/**
 * The notification module's store; its handler fetches it and calls nothing on it.
 */
public interface NotifyManager {
}
