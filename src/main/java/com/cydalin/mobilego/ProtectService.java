/*
 * Keeps a MediaPlayer playing the raw "complete" resource at zero volume. The player is created on
 * the first start command and started on each later one. Each completion posts a RestartTask ten
 * seconds later. The static suspended flag blocks startPlayback. onDestroy drops pending posts and
 * releases the player.
 */
package com.cydalin.mobilego;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cydalin.mobilego.connector.R;

public class ProtectService extends Service implements MediaPlayer.OnCompletionListener
{
    private MediaPlayer player;
    private Handler handler = new Handler();
    /**
     * While true, startPlayback does nothing; it is static, so it affects every instance of this
     * service.
     */
    public static boolean suspended;

    final void startPlayback()
    {
        // Starts only when a player exists, is not already playing and playback is not suspended.
        if ((this.player != null) && (!this.player.isPlaying()) && (!suspended))
            this.player.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        // Delay of 10000 ms, that is ten seconds after each completion.
        this.handler.postDelayed(new RestartTask(this), 10000L);
    }

    @Override
    @SuppressLint({ "NewApi" })
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Passing null removes every pending callback and message, including any RestartTask, so
        // none runs after the player is released.
        this.handler.removeCallbacksAndMessages(null);
        if (this.player != null)
        {
            this.player.release();
            this.player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("ProtectService", "onStartCommand");
        // The player is built once and reused by later start commands; volume 0.0 on both channels
        // makes playback silent.
        if (this.player == null)
        {
            this.player = MediaPlayer.create(this, R.raw.complete);
            this.player.setVolume(0.0F, 0.0F);
            this.player.setOnCompletionListener(this);
        }
        startPlayback();
        Log.i("ProtectService", "end onStartCommand");
        // The system restarts the service after killing it.
        return START_STICKY;
    }
}
