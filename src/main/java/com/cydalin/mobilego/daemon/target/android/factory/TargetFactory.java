package com.cydalin.mobilego.daemon.target.android.factory;

import com.cydalin.mobilego.daemon.target.CallLogGateway;
import com.cydalin.mobilego.daemon.target.CallService;
import com.cydalin.mobilego.daemon.target.AlarmClockStore;
import com.cydalin.mobilego.daemon.target.AppManager;
import com.cydalin.mobilego.daemon.target.CalendarDataSource;
import com.cydalin.mobilego.daemon.target.ContactGroupStore;
import com.cydalin.mobilego.daemon.target.ContactStore;
import com.cydalin.mobilego.daemon.target.AudioLibrary;
import com.cydalin.mobilego.daemon.target.DaemonInfoSource;
import com.cydalin.mobilego.daemon.target.DaemonRootSource;
import com.cydalin.mobilego.daemon.target.DataMemberStore;
import com.cydalin.mobilego.daemon.target.DeviceInfoSource;
import com.cydalin.mobilego.daemon.target.RingtoneSource;
import com.cydalin.mobilego.daemon.target.StorageAccess;
import com.cydalin.mobilego.daemon.target.WallpaperProvider;
import com.cydalin.mobilego.daemon.target.SmsProvider;
import com.cydalin.mobilego.daemon.target.BlockedStore;
import com.cydalin.mobilego.daemon.target.BookmarkStore;
import com.cydalin.mobilego.daemon.target.NotifyManager;
import com.cydalin.mobilego.daemon.target.FtpController;
import com.cydalin.mobilego.daemon.target.ImeController;
import com.cydalin.mobilego.daemon.target.ScreenController;
import com.cydalin.mobilego.daemon.target.PlaylistStore;
import com.cydalin.mobilego.daemon.target.FileOperator;
import com.cydalin.mobilego.daemon.target.VideoLibrary;
import com.cydalin.mobilego.daemon.target.ThumbnailService;
import com.cydalin.mobilego.daemon.target.ImageLibrary;
import com.cydalin.mobilego.daemon.target.android.MediaScanQueue;

/**
 * The data layer the handlers reach through their session: one getter a store.
 */
public interface TargetFactory {
	DaemonInfoSource getDaemonTarget();

	CallLogGateway getCallLogGateway();

	CallService getCallManager();

	CalendarDataSource getEventSource();

	CalendarDataSource getCalendarSource();

	AlarmClockStore getAlarmClockStore();

	SmsProvider getMessages();

	ContactStore getContactStore();

	ContactGroupStore getContactGroupStore();

	FtpController getFtpController();

	NotifyManager getNotifyManager();

	ImeController getImeController();

	ScreenController getScreenController();

	BlockedStore getBlockedStore();

	BookmarkStore getBookmarkStore();

	MediaScanQueue getScanQueue();

	AudioLibrary getAudioManager();

	VideoLibrary getVideoManager();

	ImageLibrary getImageManager();

	PlaylistStore getPlaylistManager();

	ThumbnailService getThumbnailService();

	FileOperator getFileManager();

	AppManager getAppManager();

	DeviceInfoSource getDeviceInfo();

	DataMemberStore getDataMemberStore();

	DaemonRootSource getDaemonRootTarget();

	StorageAccess getStorageAccess();

	WallpaperProvider getWallpaperProvider();

	RingtoneSource getRingtoneSource();
}
