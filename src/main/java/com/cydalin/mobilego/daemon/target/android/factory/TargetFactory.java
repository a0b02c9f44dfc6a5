package com.cydalin.mobilego.daemon.target.android.factory;

import com.cydalin.mobilego.daemon.target.BlockedStore;
import com.cydalin.mobilego.daemon.target.BookmarkStore;
import com.cydalin.mobilego.daemon.target.CutParam;
import com.cydalin.mobilego.daemon.target.FolderQuery;
import com.cydalin.mobilego.daemon.target.FtpController;
import com.cydalin.mobilego.daemon.target.ImeController;
import com.cydalin.mobilego.daemon.target.ScreenController;

/**
 * The data layer the handlers reach through their session: one getter a store.
 */
public interface TargetFactory {
	CutParam getContactsProvider();

	FtpController getUnusedProvider();

	FolderQuery getRingtoneProvider();

	ImeController getContactGroupProvider();

	ScreenController getPhoneStateProvider();

	BlockedStore getBlockedStore();

	BookmarkStore getBookmarkStore();
}
