package com.cydalin.mobilego.daemon.target;

/**
 * A record a command carries: the records of a request's query, or of a response.
 */
public interface DataRecord {
}
