package com.cydalin.mobilego.daemon;

import android.util.Log;

/**
 * This class is listener between Connection and Connection Service. When connection broken,
 * this listener will be called.
 */
class SessionCallback implements SessionListener
{
    final DaemonConnectionService service;

    SessionCallback(DaemonConnectionService service)
    {
        this.service = service;
    }

    public void onSessionEnd(DaemonConnection _conn)
    {
        Log.d("Con", "OnSessonEnd, conection type: " + _conn.getMode().toString());

        //1)disenable wake lock
        service.setWakeLock(false);

        service.onSessionClosed(_conn);
    }

    public void onModeChanged(String mode)
    {
        service.sendConnectionBroadcast(0,
                                        ConnectionMode.fromName(mode));

        //2)enable wake lock

        service.setWakeLock(true);
    }

}
