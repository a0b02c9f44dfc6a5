package com.cydalin.mobilego.daemon.converter;

/**
 * The record converters of one codec: each made on first use and then shared by its encoding and
 * decoding.
 */
class TargetProvider {
	private final IqCommandCodec codec;
	private SmsConverter smsConverter;

	TargetProvider(IqCommandCodec codec) {
		this.codec = codec;
	}

	SmsConverter smsConverter() {
		if (smsConverter == null) {
			smsConverter = new SmsConverter();
		}
		return smsConverter;
	}
}
