package com.cydalin.mobilego.daemon.target;

/**
 * What a change does to its record: the request's state attribute, '+', '-' or '='.
 */
public enum ChangeType {
	none, insert, delete, update, error
}
