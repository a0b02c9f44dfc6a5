/*
 * Applies the float in the launching intent's "brightness" extra to this activity's window, then
 * schedules an AdjustLightTask 500 ms later.
 */
package com.cydalin.mobilego;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.cydalin.mobilego.daemon.log.Logger;

public class AdjustLightActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("AdjustLightActivity.onCreate");

        // apply the brightness passed by the caller to this window
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getFloat returns 0f when the key is absent, so an extras bundle without
            // "brightness" sets screenBrightness to 0.
            float light = bundle.getFloat("brightness");
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = light;
            // The attributes must be written back with setAttributes; changing the field alone
            // does not update the window.
            getWindow().setAttributes(params);
        }

        // A Handler made with no arguments binds to this thread's looper, so the task runs on the
        // UI thread.
        new Handler().postDelayed(new AdjustLightTask(this), 500);
    }

    @Override
    protected void onDestroy() {
        Logger.info("AdjustLightActivity.onDestroy");
        super.onDestroy();
    }
}
