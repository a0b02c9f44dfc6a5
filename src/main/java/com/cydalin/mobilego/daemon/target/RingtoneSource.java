package com.cydalin.mobilego.daemon.target;

import java.io.IOException;

/**
 * The soundsetting module's data layer.
 */
public interface RingtoneSource {
	RingtoneSet getRingtones();

	boolean setRingtones(RingtoneSet ringtones) throws IOException;
}
