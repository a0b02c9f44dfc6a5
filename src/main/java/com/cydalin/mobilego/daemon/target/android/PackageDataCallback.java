/*
 * Binder callback for the removal of package data. When the system reports completion, it counts
 * down the latch and releases a thread waiting on it, whether or not the removal succeeded.
 */
package com.cydalin.mobilego.daemon.target.android;

import android.content.pm.IPackageDataObserver;

import com.cydalin.mobilego.daemon.target.AppManager;

import java.util.concurrent.CountDownLatch;

class PackageDataCallback extends IPackageDataObserver.Stub
{

    final AppManager parent;
    final CountDownLatch latch;
    
    PackageDataCallback(AppManager parent, CountDownLatch latch)
    {
        this.parent = parent;
        this.latch = latch;
    }

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded)
        {
            latch.countDown();
        }

}
