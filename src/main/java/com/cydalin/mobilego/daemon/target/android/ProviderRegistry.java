package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;

import com.cydalin.mobilego.daemon.cmd.CommandRouter;
import com.cydalin.mobilego.daemon.target.AlarmClockStore;
import com.cydalin.mobilego.daemon.target.CalendarDataSource;
import com.cydalin.mobilego.daemon.target.SmsProvider;
import com.cydalin.mobilego.daemon.target.BlockedStore;
import com.cydalin.mobilego.daemon.target.BookmarkStore;
import com.cydalin.mobilego.daemon.target.NotifyManager;
import com.cydalin.mobilego.daemon.target.FtpController;
import com.cydalin.mobilego.daemon.target.ImeController;
import com.cydalin.mobilego.daemon.target.ScreenController;
import com.cydalin.mobilego.daemon.target.CallLogGateway;
import com.cydalin.mobilego.daemon.target.CallService;
import com.cydalin.mobilego.daemon.target.ContactGroupStore;
import com.cydalin.mobilego.daemon.target.ContactStore;
import com.cydalin.mobilego.daemon.target.AudioLibrary;
import com.cydalin.mobilego.daemon.target.PlaylistStore;
import com.cydalin.mobilego.daemon.target.VideoLibrary;
import com.cydalin.mobilego.daemon.target.ThumbnailService;
import com.cydalin.mobilego.daemon.target.ImageLibrary;
import com.cydalin.mobilego.daemon.target.FileOperator;
import com.cydalin.mobilego.daemon.target.AppManager;
import com.cydalin.mobilego.daemon.target.DaemonRootSource;
import com.cydalin.mobilego.daemon.target.DataMemberStore;
import com.cydalin.mobilego.daemon.target.DeviceInfoSource;
import com.cydalin.mobilego.daemon.target.RingtoneSource;
import com.cydalin.mobilego.daemon.target.StorageAccess;
import com.cydalin.mobilego.daemon.target.WallpaperProvider;
import com.cydalin.mobilego.daemon.target.DaemonInfoSource;
import com.cydalin.mobilego.daemon.target.android.factory.TargetFactory;

/**
 * Creates each provider lazily on first request and returns the same instance afterwards; there is
 * no locking, so concurrent first calls can create two instances.
 */
public class ProviderRegistry implements TargetFactory{
	
	/**
	 * The getter names do not match the types they return, e.g. getCalendarProvider returns an
	 * InstalledAppManager; go by the return type.
	 */
	private DaemonInfoSource contactsProvider;
	private CallLogGateway mediaProvider;
	private CallService callManager;
	private CalendarDataSource bookmarkProvider;
	private CalendarDataSource appProvider;
	private AlarmClockStore alarmClockStore;
	private SmsProvider calllogProvider;
	private ContactStore smsProvider;
	private ContactGroupStore audioProvider;
	private ImeController contactGroupProvider;
	private NotifyManager ringtoneProvider;
	private ScreenController phoneStateProvider;
	private BlockedStore blockedStore;
	private BookmarkStore bookmarkStore;
	private AudioLibrary notesProvider;
	private VideoLibrary photoProvider;
	private MediaScanQueue settingsProvider;
	private ImageLibrary videoProvider;
	private PlaylistStore wallpaperProvider;
	private ThumbnailService taskProvider;
	private FileOperator fileManager;
	private AppManager calendarProvider;
	private DaemonRootSource accountProvider;
	private DeviceInfoSource deviceInfo;
	private StorageAccess contactManager;
	private WallpaperProvider wallpaperDataProvider;
	private RingtoneSource locationProvider;
	private DataMemberStore wifiProvider;
	private static FtpController ftpController;
	private Context context;
	/**
	 * Passed on to the providers that dispatch commands: the installed app manager, the file
	 * manager and the command target handler.
	 */
	CommandRouter commandHandler;
	
	public ProviderRegistry(Context appContext, CommandRouter commandRunner) {
		this.context = appContext;
		this.commandHandler = commandRunner;
	}

	@Override
	public DeviceInfoSource getDeviceInfo() {
		if(this.deviceInfo == null) {
			this.deviceInfo = new DeviceInfoManager(this.context);
		}
		return this.deviceInfo;
	}
	
	@Override
	public DaemonInfoSource getContactsProvider() {
		if(this.contactsProvider == null) {
			this.contactsProvider = new AppVersionProvider(context);
		}
		return this.contactsProvider;
	}
	
	@Override
	public StorageAccess getContactManager() {
		if (this.contactManager == null) {
			this.contactManager = new StorageInfo(context);
		}
		return this.contactManager;
	}
	
	@Override
	public ContactStore getSmsProvider() {
		if (this.smsProvider == null) {
			this.smsProvider = new AndroidContactTarget(context);
		}
		return this.smsProvider;
	}
	
	@Override
	public ContactGroupStore getAudioProvider() {
		if (this.audioProvider == null) {
			this.audioProvider = new GroupStore(context);
		}
		return this.audioProvider;
	}
	
	@Override
	public SmsProvider getMessages() {
		if (this.calllogProvider == null) {
			this.calllogProvider = new AndroidSmsProvider(context);
		}
		return this.calllogProvider;
	}
	
	@Override
	public CalendarDataSource getEventSource() {
		if (this.bookmarkProvider == null) {
			this.bookmarkProvider = new CalendarManager(context);
		}
		return this.bookmarkProvider;
	}
	
	@Override
	public CalendarDataSource getCalendarSource() {
		if (this.appProvider == null) {
			this.appProvider = new CalendarAccess(context);
		}
		return this.appProvider;
	}

	@Override
	public AlarmClockStore getAlarmClockStore() {
		if (this.alarmClockStore == null) {
			this.alarmClockStore = new AlarmSetter(context);
		}
		return this.alarmClockStore;
	}

	@Override
	public CallLogGateway getMediaProvider() {
		if (this.mediaProvider == null) {
			this.mediaProvider = new CallLogManager(context);
		}
		return this.mediaProvider;
	}
	
	@Override
	public CallService getCallManager() {
		if (this.callManager == null) {
			this.callManager = new CallManager(context);
		}
		return this.callManager;
	}
	
	@Override
	public AppManager getAppManager() {
		if (this.calendarProvider == null) {
			this.calendarProvider = new InstalledAppManager(context, commandHandler);
		}
		return this.calendarProvider;
	}
	
	@Override
	public FileOperator getFileManager() {
		if (this.fileManager == null) {
			this.fileManager = new FileManager(context, commandHandler);
		}
		return this.fileManager;
	}
	
	@Override
	public MediaScanQueue getSettingsProvider() {
		if (this.settingsProvider == null) {
			this.settingsProvider = new MediaScanQueue(context);
		}
		return this.settingsProvider;
	}
	
	@Override
	public AudioLibrary getNotesProvider() {
		if (this.notesProvider == null) {
			this.notesProvider = new AudioItemManager(context);
		}
		return this.notesProvider;
	}
	
	@Override
	public VideoLibrary getPhotoProvider() {
		if (this.photoProvider == null) {
			this.photoProvider = new VideoMediaQuery(context);
		}
		return this.photoProvider;
	}
	
	@Override
	public ImageLibrary getVideoProvider() {
		if (this.videoProvider == null) {
			this.videoProvider = new VideoRecordDeleter(context);
		}
		return this.videoProvider;
	}
	
	@Override
	public PlaylistStore getWallpaperProvider() {
		if (this.wallpaperProvider == null) {
			this.wallpaperProvider = new PlaylistProvider(context);
		}
		return this.wallpaperProvider;
	}
	
	@Override
	public WallpaperProvider getWallpaperDataProvider() {
		if (this.wallpaperDataProvider == null) {
			this.wallpaperDataProvider = WallpaperProviderFactory.create(context);
		}
		return this.wallpaperDataProvider;
	}
	
	@Override
	public RingtoneSource getLocationProvider() {
		if (this.locationProvider == null) {
			this.locationProvider = new RingtoneStore(context);
		}
		return this.locationProvider;
	}
	
	@Override
	public DataMemberStore getWifiProvider() {
		if (this.wifiProvider == null) {
			this.wifiProvider = new DataMemberManager(context);
		}
		return this.wifiProvider;
	}
	
	/**
	 * One FTP server for the app: every session's registry hands on the same controller.
	 */
	@Override
	public FtpController getUnusedProvider() {
		if (ftpController == null) {
			ftpController = new FtpServerController(context.getApplicationContext());
		}
		return ftpController;
	}
	
	@Override
	public ThumbnailService getTaskProvider() {
		if (taskProvider == null){
			taskProvider = new ThumbnailCreator(context);
		}
		return taskProvider;
	}
	
	@Override
	public DaemonRootSource getAccountProvider() {
		if (this.accountProvider == null) {
			this.accountProvider = new SystemInfoProvider(context, commandHandler);
		}
		return this.accountProvider;
	}
	
	@Override
	public NotifyManager getRingtoneProvider() {
		if (this.ringtoneProvider == null) {
			this.ringtoneProvider = new FolderQueryHandler(context);
		}
		return this.ringtoneProvider;
	}
	
	@Override
	public ImeController getContactGroupProvider() {
		if (this.contactGroupProvider == null) {
			this.contactGroupProvider = new ImeKeyboardManager(context);
		}
		return this.contactGroupProvider;
	}

	@Override
	public ScreenController getPhoneStateProvider() {
		if (this.phoneStateProvider == null) {
			this.phoneStateProvider = new ScreenBrightnessController(context);
		}
		return this.phoneStateProvider;
	}

	@Override
	public BlockedStore getBlockedStore() {
		if (this.blockedStore == null) {
			this.blockedStore = new BlockedNumberStore(context);
		}
		return this.blockedStore;
	}

	@Override
	public BookmarkStore getBookmarkStore() {
		if (this.bookmarkStore == null) {
			this.bookmarkStore = new BookmarkProvider(context);
		}
		return this.bookmarkStore;
	}
}
