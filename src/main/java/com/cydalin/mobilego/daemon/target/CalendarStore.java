package com.cydalin.mobilego.daemon.target;

/**
 * Marks the classes that serve the calendar modules.
 */
public interface CalendarStore {
}
