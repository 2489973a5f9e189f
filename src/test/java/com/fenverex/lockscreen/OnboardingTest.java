package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.amplitude.api.AmplitudeClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The events the onboarding screen and the install-referrer receiver log. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /** Stands in for the analytics client and keeps what is logged. */
    static class Recorder extends AmplitudeClient {
        final List<String> events = new ArrayList<String>();
        JSONObject properties;

        @Override
        public void initialize(Context context, String apiKey) {}

        @Override
        public void logEvent(String type, JSONObject eventProperties) {
            events.add(type + " " + eventProperties);
        }

        @Override
        public void setUserProperties(JSONObject userProperties) {
            properties = userProperties;
        }

        static AmplitudeClient install(AmplitudeClient client) {
            AmplitudeClient before = instance;
            instance = client;
            return before;
        }
    }

    private final Recorder analytics = new Recorder();
    private AmplitudeClient real;

    @Before
    public void recordAnalytics() {
        real = Recorder.install(analytics);
    }

    @After
    public void restoreAnalytics() {
        Recorder.install(real);
    }

    @Test
    public void getStartedLogsItsEventAndClosesTheScreen() {
        Activity onboarding = Robolectric.buildActivity(DefumblrOnBoarding.class).setup().get();
        onboarding.findViewById(R.id.getStartedButton).performClick();
        assertEquals("[OB_GetStartedClicked {\"state\":\"pressed\"}]", analytics.events.toString());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void theInstallIsLoggedWithItsReferrerOrAnUnknownSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
        app.sendBroadcast(new Intent(install).putExtra("referrer", "utm_source=google&utm_campaign=spring%20sale"));
        app.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[installed {\"utm_source\":\"google\",\"utm_campaign\":\"spring sale\"}, installed {\"utm_source\":\"unknown\"}]",
                analytics.events.toString());
        assertEquals("unknown", analytics.properties.getString("utm_source"));
        assertTrue(app.getSharedPreferences("SettingsPreferences", 0).getBoolean("sentUserProperties", false));
    }
}
