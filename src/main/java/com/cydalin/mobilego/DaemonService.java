/*
 * Hosts the long-running connection daemon as an Android service. onCreate turns off USB mass
 * storage, creates a ConnectionManager, attaches a DaemonServiceCallback listener and runs
 * DaemonInitTask on a background thread. onStart repeats the storage step, may take a Wi-Fi lock
 * and registers the shutdown and USB-disconnect receivers once. onBind returns the manager's
 * binder. onDestroy undoes the work in reverse: foreground state, connections, receivers, then
 * locks.
 */
package com.cydalin.mobilego;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.storage.IMountService;
import android.os.storage.StorageManager;

import com.cydalin.mobilego.connector.R;
import com.cydalin.mobilego.daemon.BaseConnectionService;
import com.cydalin.mobilego.daemon.ConnectionManager;
import com.cydalin.mobilego.daemon.ConnectionType;
import com.cydalin.mobilego.daemon.log.Logger;

import java.lang.reflect.Field;

public class DaemonService extends Service
{

    /**
     * Notification id for startForeground; stopForeground(true) in onDestroy removes the
     * notification again.
     */
    private final int notificationId = 1;
    private PowerManager.WakeLock cpuWakeLock;
    private WifiManager.WifiLock wifiLock;

    /**
     * Created in onCreate; onBind and onDestroy both rely on it.
     */
    BaseConnectionService daemon;
    private BroadcastReceiver umsReceiver;
    private BroadcastReceiver shutdownReceiver;

    /**
     * register usb mass storage disconnect receiver
     */
    private void registerUmsReceiver()
    {
        // onStart may run many times, so the receiver is registered only once; onDestroy
        // unregisters it and sets the field back to null.
        if (null != this.umsReceiver)
            return;
        this.umsReceiver = new UsbDisconnectReceiver(this);
        IntentFilter umsFilter = new IntentFilter(Intent.ACTION_UMS_DISCONNECTED);
        this.registerReceiver(this.umsReceiver, umsFilter);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void setServiceForeground(final ConnectionType connectionType, final String deviceName)
    {
        Logger.info("DaemonService::setServiceForground()");

        Resources r = getApplicationContext().getResources();
        String title = r.getString(R.string.notification_name);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.notification);
        builder.setContentTitle(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(8);
        // Promotes the service to the foreground using the notification built above; the method's
        // connectionType and deviceName arguments do not change the notification.
        startForeground(this.notificationId, builder.build());

    }

    private void registerShutdownReceiver()
    {
        // Same once-only registration as for the USB receiver.
        if (null != shutdownReceiver)
            return;
        shutdownReceiver = new ShutdownReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(shutdownReceiver, filter);
    }


    /**
     * whether need power wake lock
     */
    private void setPowerWakeLock(boolean isNeedCpuLock)
    {
        // True creates and acquires a partial CPU wake lock once; false releases it and clears the
        // field. onDestroy calls it with false.
        if (isNeedCpuLock)
        {
            Logger.info("DaemonService:enable power wake lock");
            if (null != this.cpuWakeLock)
                return;
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            this.cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mobilego_power_lock");
            if (!this.cpuWakeLock.isHeld())
                this.cpuWakeLock.acquire();
        }
        else
        {
            Logger.info("DaemonService:disenable power wake lock");
            // Nothing to release if the lock was never created or is not held.
            if (null == this.cpuWakeLock || !this.cpuWakeLock.isHeld())
                return;
            this.cpuWakeLock.release();
            this.cpuWakeLock = null;
        }
    }

    /**
     * Reads StorageManager's private "mMountService" field by reflection. If USB mass storage is
     * on, it turns it off. Every exception, including a missing field, is logged and ignored.
     */
    private void mountSdCardViaService()
    {
        try
        {
            String state = Environment.getExternalStorageState();
            if (null != state)
                Logger.info("DaemonService:MountSdCard, external storage state:" + state);

            StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            if (null == sm)
            {
                Logger.warn("DaemonService:MountSdCard, get storageMgr failed.");
                return;
            }

            Field mountServiceField;
            // getDeclaredField throws NoSuchFieldException rather than returning null; that lands
            // in the catch below.
            mountServiceField = sm.getClass().getDeclaredField("mMountService");
            if (null == mountServiceField)
            {
                Logger.warn("DaemonService:MountSdCard, get field failed.");
                return;
            }

            // The field is private, so it must be made accessible before get.
            mountServiceField.setAccessible(true);
            android.os.storage.IMountService mountService = (android.os.storage.IMountService) mountServiceField.get(sm);
            if (null == mountService)
            {
                Logger.warn("DaemonService:MountSdCard, get field value failed.");
                return;
            }

            boolean isUMSEnable = mountService.isUsbMassStorageEnabled();
            if (isUMSEnable)
            {
                Logger.info("DaemonService:MountSdCard, setUsbMassStorageEnabled false ");
                mountService.setUsbMassStorageEnabled(false);
            }
            else
            {
                Logger.info("DaemonService:MountSdCard, isUsbMassStorageEnabled: false ");
            }
        }
        catch (Exception e)
        {
            Logger.error("DaemonService:MountSdCard exception:", e);
        }

    }

    private void mountSdCard()
    {
        Logger.info("DaemonService:MountSdCard, android os: " + android.os.Build.VERSION.SDK);
        // API 14 and later take the StorageManager path. Older versions read the static "mMntSvc"
        // field of Environment instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            mountSdCardViaService();
            return;
        }

        try
        {
            Environment.getExternalStorageState();
            Field mountServiceField = Environment.class.getDeclaredField("mMntSvc");
            mountServiceField.setAccessible(true);
            // The field is static, so get takes null as its target; a missing value or one of
            // another type makes the method return quietly.
            Object fieldValue = mountServiceField.get(null);
            if ((null == fieldValue) || !(fieldValue instanceof IMountService))
                return;

            IMountService mountService = (IMountService) fieldValue;
            boolean isUMSEnable = mountService.isUsbMassStorageEnabled();
            if (isUMSEnable)
                mountService.setUsbMassStorageEnabled(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Requires daemon to be set already, which is why onCreate creates the ConnectionManager
     * first.
     */
    private void startDaemon()
    {
        DaemonServiceCallback listener = new DaemonServiceCallback(this);
        this.daemon.setListener(listener);
    }

    /**
     * True takes a WIFI_MODE_FULL_HIGH_PERF lock once and keeps it; false releases it only if it
     * is held and then clears the field.
     */
    public void setWifiLock(boolean isLock)
    {
        if (isLock)
        {
            if (null == wifiLock)
            {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "mobilego_wifi_lock");
                this.wifiLock.acquire();
            }
        }
        else
        {
            if ((null != this.wifiLock) && (this.wifiLock.isHeld()))
            {
                this.wifiLock.release();
                this.wifiLock = null;
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId)
    {
        Logger.info("DaemonService::onStart()");
        mountSdCard();
        // A null intent is logged, and then the Wi-Fi step is skipped.
        if (null == intent)
            Logger.info("DaemonService::onStart(), intent is null.");
        // The Wi-Fi lock is taken only when the starting intent carries "WifiConnect" set to true.
        if ((null != intent) && intent.getBooleanExtra("WifiConnect", false))
            setWifiLock(true);
        registerShutdownReceiver();
        registerUmsReceiver();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.info("DaemonService::onBind()");
        return this.daemon.getBinder();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.info("DaemonService::onCreate()");
        mountSdCard();
        // Must come before startDaemon and before any onBind, which both dereference daemon.
        this.daemon = new ConnectionManager(this);
        startDaemon();

        DaemonInitTask initTask = new DaemonInitTask(this);
        // Initialisation runs on a daemon thread named "CmdInit", so onCreate returns without
        // waiting and the thread does not keep the process alive on its own.
        Thread initThread = new Thread(initTask, "CmdInit");
        initThread.setDaemon(true);
        initThread.start();
    }

    @Override
    public void onDestroy()
    {
        Logger.info("DaemonService::onDestroy()");
        stopForeground(true);

        // Null only if onCreate failed before the manager was created.
        if (null != this.daemon)
            this.daemon.stopConnections();

        if (null != umsReceiver)
        {
            unregisterReceiver(umsReceiver);
            umsReceiver = null;
        }
        if (null != shutdownReceiver)
        {
            unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }

        // Locks are released last, after connections and receivers are shut down.
        setWifiLock(false);
        setPowerWakeLock(false);
        super.onDestroy();
    }

    @Override
    public void onLowMemory()
    {
        Logger.info("DaemonService::onLowMemory()");
        super.onLowMemory();
    }
}
