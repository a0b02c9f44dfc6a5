/*
 * Asks the user to make this app the default SMS app through the platform role request screen,
 * then returns the user's answer to the caller and closes.
 */
package com.cydalin.mobilego;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

public class ChangeDefaultSMSActivity extends Activity {

    /**
     * RoleManager exists only from API 29, so this screen must not be launched on older releases.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoleManager roleManager = getSystemService(RoleManager.class);
        Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The role screen's result code is passed back unchanged, and the request code is not
        // checked.
        setResult(resultCode);
        finish();
    }
}
