package com.fenverex.lockscreen;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click on one notification item lays the widget back into its circle, sets isLaunching and logs a
 * tap event. It then sends the item's ci.
 */
class MessagingWidget$30 implements View.OnClickListener {
    final MessagingWidget this$0;
    final NotificationItem val$item;
    
    MessagingWidget$30(final MessagingWidget this$0, final NotificationItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public void onClick(final View view) {
        try {
            Log.d("MessagingWidget", "Launching intent");
	    android.util.Log.e(MessagingWidget.TAG,"layout_circle called from MW");
            this.this$0.layoutEngine.layout_circle();
            this.this$0.isLaunching = true;
            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tapOnMessage","Package Name "+val$item.package_name);
            }
            catch (JSONException ex) {}
            Amplitude.getInstance().logEvent("MessageWidgetOptions", jsonObject);
            // This cast needs LockScreenService.mContext to be an Activity. A failed cast or send
            // is only printed, and isLaunching is still left true.
            this.val$item.ci.send((Activity)LockScreenService.mContext);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
}
