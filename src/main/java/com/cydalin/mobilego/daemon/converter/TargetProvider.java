package com.cydalin.mobilego.daemon.converter;

/**
 * The record converters of one codec: each made on first use and then shared by its encoding and
 * decoding.
 */
class TargetProvider {
	private final IqCommandCodec codec;
	private PlaylistConverter playlistConverter;
	private ImageConverter imageConverter;
	private AudioConverter audioConverter;
	private VideoConverter videoConverter;

	TargetProvider(IqCommandCodec codec) {
		this.codec = codec;
	}

	PlaylistConverter playlistConverter() {
		if (playlistConverter == null)
			playlistConverter = new PlaylistConverter();
		return playlistConverter;
	}

	ImageConverter imageConverter() {
		if (imageConverter == null)
			imageConverter = new ImageConverter();
		return imageConverter;
	}

	AudioConverter audioConverter() {
		if (audioConverter == null)
			audioConverter = new AudioConverter();
		return audioConverter;
	}

	VideoConverter videoConverter() {
		if (videoConverter == null)
			videoConverter = new VideoConverter();
		return videoConverter;
	}
}
