package com.fenverex.lockscreen;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity shown above the lock screen; the lock screen finishes it when it unlocks.
 */
public class WindowActivity extends Activity {
    public static Activity theinstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theinstance = this;
    }

    @Override
    protected void onDestroy() {
        if (theinstance == this)
            theinstance = null;
        super.onDestroy();
    }
}
