package com.cydalin.mobilego.daemon.converter;

/**
 * The record converters of one codec: each made on first use and then shared by its encoding and
 * decoding.
 */
class TargetProvider {
	private final IqCommandCodec codec;
	private ContactConverter contactConverter;
	private ContactGroupSerializer contactGroupConverter;
	private AccountConverter accountConverter;

	TargetProvider(IqCommandCodec codec) {
		this.codec = codec;
	}

	ContactConverter contactConverter() {
		if (contactConverter == null) {
			contactConverter = new ContactConverter();
		}
		return contactConverter;
	}

	ContactGroupSerializer contactGroupConverter() {
		if (contactGroupConverter == null) {
			contactGroupConverter = new ContactGroupSerializer();
		}
		return contactGroupConverter;
	}

	AccountConverter accountConverter() {
		if (accountConverter == null) {
			accountConverter = new AccountConverter();
		}
		return accountConverter;
	}
}
