/*
 * Shows the onboarding screen. In a debug build it hides the centre tile and gives the left tile a
 * debug image. Pressing Get Started records an analytics event with state "pressed" and closes the
 * screen.
 */
package com.fenverex.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

public class DefumblrOnBoarding extends Activity {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.defumblr_onboarding);

        Button getStartedButton = (Button)findViewById(R.id.getStartedButton);

        ImageView centerTile = (ImageView)findViewById(R.id.centerImage);
        Log.e("Robin", "DEBUG MODE IS " + BuildConfiguration.DEBUG_MODE);
        // DEBUG_MODE is a build-time flag, so each build always shows the same tile layout.
        if (BuildConfiguration.DEBUG_MODE) {
            centerTile.setVisibility(View.GONE);
        } else {
            centerTile.setVisibility(View.VISIBLE);
        }

        ImageView leftTile = (ImageView)findViewById(R.id.leftImage);
        if (BuildConfiguration.DEBUG_MODE) {
            leftTile.setImageResource(R.drawable.defumblr_debug_onboarding_tile_bg);
        } else {
            leftTile.setImageResource(R.drawable.defumblr_onboarding_tile_bg);
        }

        // The click handler is only attached when the layout provides the button, which avoids a
        // NullPointerException.
        if(getStartedButton != null) {
            Log.d("DOBS", "BUTTON NON NULL");
            getStartedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject eventProperties = new JSONObject();
                    try {
                        // If put fails, the exception is only printed, and the event is still
                        // logged, possibly with empty properties.
                        eventProperties.put("state", "pressed");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Amplitude.getInstance().logEvent("OB_GetStartedClicked", eventProperties);
                    // finish() closes the screen and returns the user to whatever started it.
                    finish();
                }
            });
        }
    }
}
