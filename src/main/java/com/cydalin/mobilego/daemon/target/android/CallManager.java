package com.cydalin.mobilego.daemon.target.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;

import com.cydalin.mobilego.daemon.target.CallService;

/**
 * Places calls through the phone's call intent and ends the current call through the telecom
 * service.
 */
public class CallManager implements CallService {
	private Context context;

	public CallManager(Context context) {
		this.context = context;
	}

	@Override
	public void dialling(String number) {
		// Built from parts, so '#' and ',' stay part of the number; a null number throws here.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void endCall() {
		TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		telecom.endCall();
	}
}
