/*
 * Receives package size statistics from the system through a binder callback and stores them on an
 * InstalledApp as decimal strings.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.cydalin.mobilego.daemon.target.AppManager;
import com.cydalin.mobilego.daemon.target.InstalledApp;

import java.util.concurrent.CountDownLatch;

/**
 * Copies the cache and data sizes into the InstalledApp, then releases whoever waits on the latch.
 */
class PackageStatsCallback extends IPackageStatsObserver.Stub
{

    final AppManager parent;
    final InstalledApp target;
    final CountDownLatch latch;
    
    PackageStatsCallback(AppManager parent, InstalledApp target, CountDownLatch latch)
    {
        this.parent = parent;
        this.target = target;
        this.latch = latch;
    }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
        {
            // Only positive sizes are copied, so a zero size leaves the earlier value in place;
            // the succeeded flag is not consulted.
            if(pStats.cacheSize > 0L)
                target.cacheSize = String.valueOf(pStats.cacheSize);
            if(pStats.dataSize > 0L)
                target.dataSize = String.valueOf(pStats.dataSize);
            // Counting down last means a thread returning from await sees both fields already
            // written.
            latch.countDown();
        }
}
