package com.cydalin.mobilego.daemon.converter;

/**
 * The record converters of one codec: each made on first use and then shared by its encoding and
 * decoding.
 */
class TargetProvider {
	private final IqCommandCodec codec;

	TargetProvider(IqCommandCodec codec) {
		this.codec = codec;
	}
}
