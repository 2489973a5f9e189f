package com.fenverex.lockscreen;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.session.MediaController;

/**
 * The bottom bar's action icon: opens the player of the media session that is playing.
 */
public class NowPlayingWidget {

    /**
     * From the locked screen: opens the player once the security check passes, then unlocks. With
     * no player to open, the camera opens, as the icon does through the navigation-bar window.
     */
    public static void fireIntent(final LockScreenService service) {
        service.runSecure(new Runnable() {
            @Override
            public void run() {
                if (launchCurrentActivity(service))
                    service.layoutEngine.closeLockScreen();
                else
                    service.layoutEngine.launchCamera();
            }
        });
    }

    /** Opens the player of the playing session; false when there is none to open. */
    public static boolean launchCurrentActivity(LockScreenService service) {
        MediaController controller = LockScreenService.currentController;
        if (controller == null)
            return false;
        PendingIntent sessionActivity = controller.getSessionActivity();
        try {
            if (sessionActivity != null) {
                sessionActivity.send();
                return true;
            }
        } catch (PendingIntent.CanceledException e) {
            // falls back to the player's launcher entry
        }
        Intent launch = service.getPackageManager().getLaunchIntentForPackage(controller.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(launch);
        }
        return launch != null;
    }
}
