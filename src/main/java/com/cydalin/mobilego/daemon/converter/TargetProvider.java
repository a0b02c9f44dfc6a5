package com.cydalin.mobilego.daemon.converter;

/**
 * The record converters of one codec: each made on first use and then shared by its encoding and
 * decoding.
 */
class TargetProvider {
	private final IqCommandCodec codec;

	private NotifyHandler notifyConverter;
	private ImeConverter imeConverter;
	private MirrorConverter mirrorConverter;
	private BookmarkConverter bookmarkConverter;
	private BlockedConverter blockedConverter;

	TargetProvider(IqCommandCodec codec) {
		this.codec = codec;
	}

	NotifyHandler notifyConverter() {
		if (notifyConverter == null) {
			notifyConverter = new NotifyHandler();
		}
		return notifyConverter;
	}

	ImeConverter imeConverter() {
		if (imeConverter == null) {
			imeConverter = new ImeConverter();
		}
		return imeConverter;
	}

	MirrorConverter mirrorConverter() {
		if (mirrorConverter == null) {
			mirrorConverter = new MirrorConverter();
		}
		return mirrorConverter;
	}

	BookmarkConverter bookmarkConverter() {
		if (bookmarkConverter == null) {
			bookmarkConverter = new BookmarkConverter();
		}
		return bookmarkConverter;
	}

	BlockedConverter blockedConverter() {
		if (blockedConverter == null) {
			blockedConverter = new BlockedConverter();
		}
		return blockedConverter;
	}
}
