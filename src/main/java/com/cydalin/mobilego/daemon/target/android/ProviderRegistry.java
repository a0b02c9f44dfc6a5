/*
 * Hands out the Android implementation of each daemon target interface. Each one is created on its
 * first getter call and kept in a field, so later calls on the same registry return the same
 * instance. Every provider is built from the context given to the constructor, and the app, file
 * and root providers also receive the command router. The FTP controller alone is static, so one
 * instance is shared by every registry in the process.
 */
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

public class ProviderRegistry implements TargetFactory{
	
	/**
	 * Each provider field starts null and is assigned only by its own getter; nothing in this
	 * class resets it to null.
	 */
	private DaemonInfoSource daemonTarget;
	private CallLogGateway callLogGateway;
	private CallService callManager;
	/**
	 * eventSource and calendarSource share one interface type but are filled with different
	 * classes, so each getter has its own cache and implementation.
	 */
	private CalendarDataSource eventSource;
	private CalendarDataSource calendarSource;
	private AlarmClockStore alarmClockStore;
	private SmsProvider messages;
	private ContactStore contactStore;
	private ContactGroupStore contactGroupStore;
	private ImeController imeController;
	private NotifyManager notifyManager;
	private ScreenController screenController;
	private BlockedStore blockedStore;
	private BookmarkStore bookmarkStore;
	private AudioLibrary audioManager;
	private VideoLibrary videoManager;
	private MediaScanQueue scanQueue;
	private ImageLibrary imageManager;
	private PlaylistStore playlistManager;
	private ThumbnailService thumbnailService;
	private FileOperator fileManager;
	private AppManager appManager;
	private DaemonRootSource daemonRootTarget;
	private DeviceInfoSource deviceInfo;
	private StorageAccess storageAccess;
	private WallpaperProvider wallpaperProvider;
	private RingtoneSource ringtoneSource;
	private DataMemberStore dataMemberStore;
	/**
	 * Because this field is static, the instance created by the first registry to ask is returned
	 * by every later registry as well.
	 */
	private static FtpController ftpController;
	/**
	 * This context is passed as-is to every provider except the FTP controller, which receives its
	 * application context instead.
	 */
	private Context context;
	/**
	 * The command router is handed to InstalledAppManager, FileManager and SystemInfoProvider when
	 * each is first built.
	 */
	CommandRouter commandHandler;
	
	/**
	 * The constructor only stores its two arguments; no provider exists until its getter is
	 * called.
	 */
	public ProviderRegistry(Context appContext, CommandRouter commandRunner) {
		this.context = appContext;
		this.commandHandler = commandRunner;
	}

	@Override
	public DeviceInfoSource getDeviceInfo() {
		// If a provider's constructor throws, the field stays null and the next call tries again;
		// the same holds for every getter below.
		if(this.deviceInfo == null) {
			this.deviceInfo = new DeviceInfoManager(this.context);
		}
		return this.deviceInfo;
	}
	
	@Override
	public DaemonInfoSource getDaemonTarget() {
		if(this.daemonTarget == null) {
			this.daemonTarget = new AppVersionProvider(context);
		}
		return this.daemonTarget;
	}
	
	@Override
	public StorageAccess getStorageAccess() {
		if (this.storageAccess == null) {
			this.storageAccess = new StorageInfo(context);
		}
		return this.storageAccess;
	}
	
	@Override
	public ContactStore getContactStore() {
		if (this.contactStore == null) {
			this.contactStore = new AndroidContactTarget(context);
		}
		return this.contactStore;
	}
	
	@Override
	public ContactGroupStore getContactGroupStore() {
		if (this.contactGroupStore == null) {
			this.contactGroupStore = new GroupStore(context);
		}
		return this.contactGroupStore;
	}
	
	@Override
	public SmsProvider getMessages() {
		if (this.messages == null) {
			this.messages = new AndroidSmsProvider(context);
		}
		return this.messages;
	}
	
	@Override
	public CalendarDataSource getEventSource() {
		// This getter is backed by CalendarManager, the class the calendar writers use as their
		// owner, while getCalendarSource uses CalendarAccess.
		if (this.eventSource == null) {
			this.eventSource = new CalendarManager(context);
		}
		return this.eventSource;
	}
	
	@Override
	public CalendarDataSource getCalendarSource() {
		if (this.calendarSource == null) {
			this.calendarSource = new CalendarAccess(context);
		}
		return this.calendarSource;
	}

	@Override
	public AlarmClockStore getAlarmClockStore() {
		if (this.alarmClockStore == null) {
			this.alarmClockStore = new AlarmSetter(context);
		}
		return this.alarmClockStore;
	}

	@Override
	public CallLogGateway getCallLogGateway() {
		if (this.callLogGateway == null) {
			this.callLogGateway = new CallLogManager(context);
		}
		return this.callLogGateway;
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
		if (this.appManager == null) {
			// The app manager gets the command router as well as the context.
			this.appManager = new InstalledAppManager(context, commandHandler);
		}
		return this.appManager;
	}
	
	@Override
	public FileOperator getFileManager() {
		if (this.fileManager == null) {
			// The file manager also shares the command router.
			this.fileManager = new FileManager(context, commandHandler);
		}
		return this.fileManager;
	}
	
	/**
	 * This getter declares the concrete MediaScanQueue type as its return type rather than an
	 * interface.
	 */
	@Override
	public MediaScanQueue getScanQueue() {
		if (this.scanQueue == null) {
			this.scanQueue = new MediaScanQueue(context);
		}
		return this.scanQueue;
	}
	
	@Override
	public AudioLibrary getAudioManager() {
		if (this.audioManager == null) {
			this.audioManager = new AudioItemManager(context);
		}
		return this.audioManager;
	}
	
	@Override
	public VideoLibrary getVideoManager() {
		if (this.videoManager == null) {
			this.videoManager = new VideoMediaQuery(context);
		}
		return this.videoManager;
	}
	
	@Override
	public ImageLibrary getImageManager() {
		if (this.imageManager == null) {
			this.imageManager = new ImageItemManager(context);
		}
		return this.imageManager;
	}
	
	@Override
	public PlaylistStore getPlaylistManager() {
		if (this.playlistManager == null) {
			this.playlistManager = new PlaylistProvider(context);
		}
		return this.playlistManager;
	}
	
	@Override
	public WallpaperProvider getWallpaperProvider() {
		if (this.wallpaperProvider == null) {
			// The factory builds a new WallpaperHandler on every call, so this cache keeps it to
			// one per registry.
			this.wallpaperProvider = WallpaperProviderFactory.create(context);
		}
		return this.wallpaperProvider;
	}
	
	@Override
	public RingtoneSource getRingtoneSource() {
		if (this.ringtoneSource == null) {
			this.ringtoneSource = new RingtoneStore(context);
		}
		return this.ringtoneSource;
	}
	
	@Override
	public DataMemberStore getDataMemberStore() {
		if (this.dataMemberStore == null) {
			this.dataMemberStore = new DataMemberManager(context);
		}
		return this.dataMemberStore;
	}
	
	/**
	 * One FTP server for the app: every session's registry hands on the same controller.
	 */
	@Override
	public FtpController getFtpController() {
		if (ftpController == null) {
			// The shared controller is built from the application context rather than from the
			// context this registry was created with.
			ftpController = new FtpServerController(context.getApplicationContext());
		}
		return ftpController;
	}
	
	@Override
	public ThumbnailService getThumbnailService() {
		// The thumbnail service is cached per registry, unlike the static FTP controller above.
		if (thumbnailService == null){
			thumbnailService = new ThumbnailCreator(context);
		}
		return thumbnailService;
	}
	
	@Override
	public DaemonRootSource getDaemonRootTarget() {
		if (this.daemonRootTarget == null) {
			// The root target gets the command router along with the context.
			this.daemonRootTarget = new SystemInfoProvider(context, commandHandler);
		}
		return this.daemonRootTarget;
	}
	
	@Override
	public NotifyManager getNotifyManager() {
		if (this.notifyManager == null) {
			this.notifyManager = new AndroidNotifyManager(context);
		}
		return this.notifyManager;
	}
	
	@Override
	public ImeController getImeController() {
		if (this.imeController == null) {
			this.imeController = new ImeKeyboardManager(context);
		}
		return this.imeController;
	}

	@Override
	public ScreenController getScreenController() {
		if (this.screenController == null) {
			this.screenController = new ScreenBrightnessController(context);
		}
		return this.screenController;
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
