package com.fenverex.lockscreen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.fenverex.lockscreen.util.SettingsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The settings screen the lock screen, NLService and ListenerStatusObserver open. It hosts
 * SettingsDialog and takes the photo SettingsDialog.pickFromGallery asks for (request code 1) as
 * the lock-screen background. Its theme defines dialogueBGColor, the colour picker's start colour.
 */
public class LockScreenSettingsActivity extends AppCompatActivity {

    private static final String TAG = "LockScreenSettings";
    static final int ACTION_REQUEST_GALLERY = 1;
    /** The file LockScreenService.showWallPaper reads when "bg_type" is 2. */
    static final String BACKGROUND_FILE = "lockscreen_background.png";

    /** This activity while it exists. */
    public static Context mContext;

    /**
     * The manifest's runtime permissions that the jobs use: the calendar, the contacts, the missed
     * calls and their call-back, the call state and the weather by location.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.settings_activity);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.settings_activity_container, new SettingsDialog(), "settingsdialog")
                    .commit();
        }
        // Asked once, at the first opening; a refusal leaves the tiles that need them empty.
        TinyDB tinyDB = new TinyDB(this);
        if (!tinyDB.getBoolean("permissions_asked", false)) {
            tinyDB.putBoolean("permissions_asked", true);
            ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != ACTION_REQUEST_GALLERY || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap picked;
            try {
                picked = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (picked == null) {
                Toast.makeText(this, R.string.background_not_loaded, Toast.LENGTH_SHORT).show();
                return;
            }
            FileOutputStream out = new FileOutputStream(new File(getFilesDir(), BACKGROUND_FILE));
            try {
                picked.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // The lock screen loads its background again the next time it is shown.
            LockScreenService.needs_wp_reset = true;
            if (LockScreenService.mContext instanceof LockScreenService)
                ((LockScreenService) LockScreenService.mContext).resetWallpaper(true);
        } catch (Exception e) {
            Log.e(TAG, "background not saved: " + e);
            Toast.makeText(this, R.string.background_not_loaded, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mContext == this)
            mContext = null;
    }
}
