package com.cydalin.mobilego.daemon.target.android.factory;

import com.cydalin.mobilego.daemon.target.CallLogGateway;
import com.cydalin.mobilego.daemon.target.CallService;
import com.cydalin.mobilego.daemon.target.ContactGroupStore;
import com.cydalin.mobilego.daemon.target.ContactStore;
import com.cydalin.mobilego.daemon.target.CutParam;

/**
 * The data layer the handlers reach through their session: one getter a store.
 */
public interface TargetFactory {
	CutParam getContactsProvider();

	CallLogGateway getMediaProvider();

	CallService getCallManager();

	ContactStore getSmsProvider();

	ContactGroupStore getAudioProvider();
}
