package com.cydalin.mobilego.daemon.target.android.factory;

import com.cydalin.mobilego.daemon.target.CutParam;
import com.cydalin.mobilego.daemon.target.SmsProvider;

/**
 * The data layer the handlers reach through their session: one getter a store.
 */
public interface TargetFactory {
	CutParam getContactsProvider();

	SmsProvider getMessages();
}
