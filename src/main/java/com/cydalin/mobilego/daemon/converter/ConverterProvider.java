package com.cydalin.mobilego.daemon.converter;

/**
 * The record converters of one codec: each made on first use and then shared by its encoding and
 * decoding.
 */
class ConverterProvider {
	private final IqCommandCodec codec;
	private BaseConverter callLogConverter;
	private BaseConverter callConverter;
	private BaseConverter pcInfoConverter;
	private BaseConverter wallpaperConverter;
	private BaseConverter dataMemberConverter;

	private CalendarConverter calendarConverter;
	private AlarmClockConverter alarmClockConverter;
	private SmsConverter smsConverter;
	private ContactConverter contactConverter;
	private ContactGroupSerializer contactGroupConverter;
	private AccountConverter accountConverter;

	private NotifyConverter notifyConverter;
	private ImeConverter imeConverter;
	private MirrorConverter mirrorConverter;
	private BookmarkConverter bookmarkConverter;
	private BlockedConverter blockedConverter;
	private PlaylistConverter playlistConverter;
	private ImageConverter imageConverter;
	private AudioConverter audioConverter;
	private VideoConverter videoConverter;
	private FileConverter fileConverter;
	private FileConverter fileStreamConverter;
	private InstalledAppConverter installedAppConverter;

	ConverterProvider(IqCommandCodec codec) {
		this.codec = codec;
	}

	BaseConverter callLogConverter() {
		if (callLogConverter == null) {
			callLogConverter = new CallLogConverter();
		}
		return callLogConverter;
	}

	BaseConverter callConverter() {
		if (callConverter == null) {
			callConverter = new PhoneNumberConverter();
		}
		return callConverter;
	}

	CalendarConverter calendarConverter() {
		if (calendarConverter == null) {
			calendarConverter = new CalendarConverter();
		}
		return calendarConverter;
	}

	AlarmClockConverter alarmClockConverter() {
		if (alarmClockConverter == null) {
			alarmClockConverter = new AlarmClockConverter();
		}
		return alarmClockConverter;
	}

	SmsConverter smsConverter() {
		if (smsConverter == null) {
			smsConverter = new SmsConverter();
		}
		return smsConverter;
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

	NotifyConverter notifyConverter() {
		if (notifyConverter == null) {
			notifyConverter = new NotifyConverter();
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

	FileConverter fileConverter() {
		if (fileConverter == null) {
			fileConverter = new FileConverter("file");
		}
		return fileConverter;
	}

	FileConverter fileStreamConverter() {
		if (fileStreamConverter == null) {
			fileStreamConverter = new FileConverter("filestream");
		}
		return fileStreamConverter;
	}

	InstalledAppConverter installedAppConverter() {
		if (installedAppConverter == null) {
			installedAppConverter = new InstalledAppConverter();
		}
		return installedAppConverter;
	}

	BaseConverter pcInfoConverter() {
		if (pcInfoConverter == null) {
			pcInfoConverter = new PcInfoConverter();
		}
		return pcInfoConverter;
	}

	BaseConverter wallpaperConverter() {
		if (wallpaperConverter == null) {
			wallpaperConverter = new WallpaperConverter();
		}
		return wallpaperConverter;
	}

	BaseConverter dataMemberConverter() {
		if (dataMemberConverter == null) {
			dataMemberConverter = new DataMemberSerializer();
		}
		return dataMemberConverter;
	}
}
