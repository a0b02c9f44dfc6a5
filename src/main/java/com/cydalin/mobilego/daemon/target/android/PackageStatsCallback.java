package com.cydalin.mobilego.daemon.target.android;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.cydalin.mobilego.daemon.target.AppManager;
import com.cydalin.mobilego.daemon.target.ContactRecord;

import java.util.concurrent.CountDownLatch;

/**
 * Copies the cache and data sizes into the AppInfo, then releases whoever waits on the latch.
 */
class PackageStatsCallback extends IPackageStatsObserver.Stub
{

    final AppManager parent;
    final ContactRecord target;
    final CountDownLatch latch;
    
    PackageStatsCallback(AppManager parent, ContactRecord target, CountDownLatch latch)
    {
        this.parent = parent;
        this.target = target;
        this.latch = latch;
    }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
        {
            // Only positive sizes are stored; a zero leaves the previous value in place.
            if(pStats.cacheSize > 0L)
                target.street = String.valueOf(pStats.cacheSize);
            if(pStats.dataSize > 0L)
                target.city = String.valueOf(pStats.dataSize);
            // The latch is counted down regardless of succeeded, so a failed call still releases
            // the waiting thread.
            latch.countDown();
        }
}
