/*
 * Connection kinds whose ordinals (0, 1, 2) are sent to clients. fromName matches
 * case-insensitively and returns unknown on no match or null.
 */
package com.cydalin.mobilego.daemon;

public enum ConnectionType {
	unknown,
	USB,
	WiFi;

	
	public static ConnectionType fromName(String name) {
        for (ConnectionType type : ConnectionType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return unknown;
    }
}
