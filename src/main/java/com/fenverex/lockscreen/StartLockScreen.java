/*
 * Starts LockScreenService and finishes at once, so launching it shows no screen of its own.
 */
package com.fenverex.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartLockScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent serviceintent = new Intent(StartLockScreen.this,LockScreenService.class);
        startService(serviceintent);

        finish();
    }
}
