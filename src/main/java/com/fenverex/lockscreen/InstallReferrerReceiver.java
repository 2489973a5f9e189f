/*
 * Handles an install referrer broadcast. It parses the referrer's query string into key/value
 * pairs and sends them to Amplitude as an installed event and as user properties. It also marks in
 * preferences that user properties were sent. A parse failure is swallowed, so the event goes out
 * with only the pairs gathered before the failure.
 */
package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amplitude.api.Amplitude;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class InstallReferrerReceiver extends BroadcastReceiver
{
	// The event that registers when the application was installed for the first time.

	public static Map splitQuery(String query) throws UnsupportedEncodingException
	{
		// LinkedHashMap keeps the pairs in query order, and a repeated key keeps its last value.
		Map query_pairs = new LinkedHashMap();
		String[] pairs = query.split("&");
		for (String pair : pairs)
		{
			// Each pair is split at its first '=', so "a=b=c" gives key "a" and value "b=c"; both
			// parts are URL-decoded as UTF-8.
			int idx = pair.indexOf("=");
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
		}
		return query_pairs;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Extract the referrer from Google Play's INSTALL_REFERRER intent.
			String referrer = intent.getStringExtra("referrer");
			Log.e("InstallReferrerReceiver", "Received install referrer "+referrer);

			JSONObject referrerParams = new JSONObject();
			try
			{
				Map referParams = splitQuery(referrer);
				for(Object o: referParams.keySet())
				{
					referrerParams.put((String) o, referParams.get(o));
				}
			}
			catch(Exception e)
			{

			}
			Amplitude.getInstance().initialize(context, "YOUR_AMPLITUDE_API_KEY");
			// Makes sure every installed event carries utm_source, set to "unknown" when the
			// referrer gave none or could not be parsed.
			if(!referrerParams.has("utm_source"))
				referrerParams.put("utm_source", "unknown");
			// commit writes the flag synchronously, before the events are logged.
			context.getSharedPreferences("SettingsPreferences", 0).edit().putBoolean("sentUserProperties", true).commit();
			Amplitude.getInstance().logEvent("installed", referrerParams);
			Amplitude.getInstance().setUserProperties(referrerParams);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
