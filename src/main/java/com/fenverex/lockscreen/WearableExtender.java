package com.fenverex.lockscreen;

import android.app.Notification;
import android.app.RemoteInput;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * remoteInputs stays null when no wearable action has remote inputs.
 */
public class WearableExtender {
    public RemoteInput[] remoteInputs;

    // Extracts the remote inputs of the wearable extension actions
    // from the Notification.
    public WearableExtender(Notification notif) {
        if (notif != null) {
            Bundle extras = notif.extras;
            if (extras != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                for (String key1 : extras.keySet()) {
                    Object value1 = extras.get(key1);
                    // Remote inputs are read only from the "actions" list inside the wearable
                    // extensions bundle.
                    if ("android.wearable.EXTENSIONS".equals(key1)) {
                        Bundle extensions1 = (Bundle) value1;
                        for (String key2 : extensions1.keySet()) {
                            Object value2 = extensions1.get(key2);
                            if(key2!=null && value2!=null && "actions".equals(key2)){
                                if(value2 instanceof ArrayList) {
                                    ArrayList list = new ArrayList();
                                    // The loop runs over a copy, so the notification's own list is
                                    // not iterated.
                                    list.addAll((ArrayList) value2);
                                    for (Object act : list) {
                                        if (((Notification.Action) act).getRemoteInputs() != null) {
                                            // When several actions have remote inputs, the last
                                            // one wins.
                                            this.remoteInputs = ((Notification.Action) act).getRemoteInputs();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
