/*
 * Carries out commands sent to the service's NOTIFICATION_LISTENER_SERVICE action, chosen by the
 * "command" extra: clearall, getinterruptfilter, setinterruptfilter, clear, ack, list and
 * getbundle. Before any command it makes sure the media remote controller is registered. Replies
 * go out on the NOTIFICATION_LISTENER action, limited to the app's package, mostly through
 * service.sendBroadcastDelayed so they keep their order. Every exception, including a missing
 * command extra, is caught and logged at the end.
 */
package com.fenverex.lockscreen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.Collection;

class NLServiceReceiver extends BroadcastReceiver {
    /**
     * All state is read from and written to this service: sbn_hash, bundle_hash, acks_received,
     * lastCleared and initted.
     */
    final NLService service;

    NLServiceReceiver(NLService ntps) {
    	service = ntps;
    }
    @SuppressLint("NewApi")
	@Override
      public void onReceive(Context context, Intent intent) {
    	try { 
    	Log.d("NLServiceReceiver", "Received Broadcast Intent: " + intent.getStringExtra("command"));	
        // Runs on every command. On API 19, registration repeats until isRegistered is set. On
        // later levels, with access enabled, isRemoteControlRegistered itself creates and
        // registers a new controller, and the full setup runs only when that call returns false.
        if (Build.VERSION.SDK_INT == 19 && service.isRegistered == false) {
		   service.registerMediaPlayerClients();
           } else if (Build.VERSION.SDK_INT > 19) {
        		if (NLService.isNotificationAccessEnabled == true) { 
        			
        			if (!service.isRemoteControlRegistered()) { 
        	service.registerMediaPlayerClients(); 
        			}
        		}
           }
        // A broadcast without a "command" extra throws here and ends in the outer catch, after the
        // registration step above has run.
        if (intent.getStringExtra("command").equals("clearall")) {
        	service.cancelAllNotifications();
        } else if (intent.getStringExtra("command").equals("getinterruptfilter")) { 
        	if (Build.VERSION.SDK_INT >= 21) { 
         // Answers with the same "interruption" event that NLService.sendInterruptionFilter sends;
         // below API 21 no reply is sent.
         int interruptionFilter = service.getCurrentInterruptionFilter(); 
         Intent iFilter = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
         iFilter.putExtra("interruption_filter", interruptionFilter);
         iFilter.putExtra("event_type", "interruption");
         iFilter.setPackage(service.getPackageName());
         service.sendBroadcast(iFilter);
        	} 
        	
        } else if (intent.getStringExtra("command").equals("setinterruptfilter")) {
        	if (Build.VERSION.SDK_INT >= 21) { 
        		
        	// Defaults to 1, NotificationListenerService.INTERRUPTION_FILTER_ALL, when the extra
        	// is missing.
        	int filter = intent.getIntExtra("filter", 1); 
        	service.requestInterruptionFilter(filter);
        	} 
        	
        } else if (intent.getStringExtra("command").equals("clear")) { 
        	// The lookup key is built like get_key from the "pkg", "tag" and "id" extras, e.g.
        	// "com.example.mail;null;7" when there is no tag; a missing id appears as "null",
        	// which get_key never produces.
        	String pkg = (String) intent.getExtras().get("pkg");
        	String key = (String) intent.getExtras().get("tag"); 
        	Integer id = (Integer) (intent.getExtras().get("id"));
        	
        	// Recorded before the lookup, so it is set even when no matching notification is
        	// cached.
        	service.lastCleared = pkg+";"+key+";"+id;
        	service.lastClearedTime = System.currentTimeMillis(); 
        	StatusBarNotification sbn_rem = (StatusBarNotification) service.sbn_hash.get(pkg+";"+key+";"+id);
        	Log.e("NLService", "looking for key "+pkg+";"+key+";"+id);
        	// On API 20+ the notification is cancelled by its system key, so only notifications
        	// still in sbn_hash can be cleared; on API 19 and below the package, tag and id are
        	// passed directly.
        	if (Build.VERSION.SDK_INT > 19) { 
        	if (sbn_rem != null) { 
        		service.cancelNotification(sbn_rem.getKey());
        	}
        	
        	} else { 
        			service.cancelNotification(pkg, key, id);
        	}
        } else if (intent.getStringExtra("command").equals("ack")) { 
        	String key = (String) intent.getExtras().get("key"); 
        	
        	// Stops checkForAck from re-posting this key.
        	service.acks_received.put(key, true);
        	
        } else if (intent.getStringExtra("command").equals("list")) {
        	
        	// While music plays, a "mediaplayer_running" event without an item is sent at once and
        	// isCalled is set, so onNotificationPosted won't send its own.
        	if (((AudioManager)service.getSystemService(Context.AUDIO_SERVICE)).isMusicActive()) {
           
        		NLService.isCalled = true;
        Intent NLIntent2 = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
	
		NLIntent2.putExtra("event_type", "mediaplayer_running");
		NLIntent2.setPackage(service.getPackageName());
	   		
		service.sendBroadcast(NLIntent2); 
        	}
           // The list is framed by two "info" markers; since the markers and the items all go
           // through sendBroadcastDelayed, receivers get the start marker, the items, then the end
           // marker.
           Intent NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
           
	           NLIntent.putExtra("notification_event", "=====================");
	           NLIntent.putExtra("event_type", "info");

	           service.sendBroadcastDelayed(NLIntent);

           int name = 1; 
           
           if (Build.VERSION.SDK_INT > 19) {
        	   try {
        	   // sbn_hash is rebuilt from the active notifications; with listener access off it
        	   // stays empty.
        	   service.sbn_hash.clear();
        	   if (NLService.isNotificationAccessEnabled == true) {
        		   Log.e("NLService", "Sending list to DataManager");
        	 if (service.getActiveNotifications() == null) { 
        		 Log.e(service.TAG, "Active notifications are null");
        		 // Returning here skips the end marker and leaves initted unchanged.
        		 return; 
        	 }
          for (StatusBarNotification sbn : service.getActiveNotifications()) { 
        	  service.updateNotificationCount(sbn);

              NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
             
             CharSequence title = null; 
       		 CharSequence text = null; 
       		 CharSequence subtext = null; 

             if (sbn.getNotification() != null && sbn.getNotification().extras != null) {
             title = sbn.getNotification().extras.getCharSequence("android.title");
		 text = sbn.getNotification().extras.getCharSequence("android.text");
	 	  subtext = sbn.getNotification().extras.getCharSequence("android.subText");
             }
 		
 		  // Each entry follows the same steps as updateCurrentNotifications: count, store,
 		  // convert, then null the extras once convertToNI has captured them.
 		  service.sbn_hash.put(service.get_key(sbn), sbn); 
 		  NotificationItem NI = null; 
 		 NI =  service.convertToNI(sbn);
		 if (Build.VERSION.SDK_INT > 18) { 
			sbn.getNotification().extras = null;  
		}
		 if (!MessagingWidget.toListen.contains(NI.package_name)) { 
			 NI.brv = null;
		 }
		 NI.large_icon = null; 
   			if (title != null) {
   				NI.title = title.toString(); 
   			}
   			if (text != null) {
   				NI.text = text.toString(); 
   			}
   			if (subtext != null) {
   				NI.subtext = subtext.toString(); 
   			}
	Log.e("NLService", "Sending notification for "+NI.package_name);
	NLIntent.putExtra("NI", (Parcelable) NI); 
	NLIntent.putExtra("event_type", "onNotificationPosted");
	// Entries are numbered from 1 in the order the system lists them.
	NLIntent.putExtra("notification_event",(name++) + ": " + sbn.getPackageName() + "," + sbn.getNotification().tickerText);
           
          service.sendBroadcastDelayed(NLIntent);   
           }
          
        	   }
        	   } catch (Exception e) { 
        		   // A failure part way through keeps the items already queued; initted is still
        		   // set just below.
        		   Log.e("NLService", "*******Error calling getActiveNotifications() - need to restart phone/kill app"); 
        		   Log.e("NLService", Log.getStackTraceString(e));
        		   
        	   }
        	   service.initted = true; 
        	   
           } else if (Build.VERSION.SDK_INT > 19) {
        	   
        	   try {
        	   for (StatusBarNotification sbn : (Collection<StatusBarNotification>) service.sbn_hash.values()) {
        		   if (!sbn.getPackageName().equals("android") && !sbn.getPackageName().equals("com.google.android.gms")) { 
        	              NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
   	             
   	             CharSequence title = null; 
   	       		 CharSequence text = null; 
   	       		 CharSequence subtext = null; 

   	             if (sbn.getNotification() != null && sbn.getNotification().extras != null) {
   	             title = sbn.getNotification().extras.getCharSequence("android.title");
   			  text = sbn.getNotification().extras.getCharSequence("android.text");
   		 	  subtext = sbn.getNotification().extras.getCharSequence("android.subText");
   	             }
   		  
   		  NotificationItem NI = null; 
   		 NI =  service.convertToNI(sbn);
		 if (Build.VERSION.SDK_INT > 18) { 
			sbn.getNotification().extras = null;  
		}
		 if (!MessagingWidget.toListen.contains(NI.package_name)) { 
			 NI.brv = null;
		 }
		 NI.large_icon = null; 
   			if (title != null) {
   				NI.title = title.toString(); 
   			}
   			if (text != null) {
   				NI.text = text.toString(); 
   			}
   			if (subtext != null) {
   				NI.subtext = subtext.toString(); 
   			}
	Log.e("NLService", "Sending notification for "+NI.package_name);
	NLIntent.putExtra("NI", (Parcelable) NI); 
	NLIntent.putExtra("event_type", "onNotificationPosted");
	NLIntent.putExtra("notification_event",(name++) + ": " + sbn.getPackageName() + "," + sbn.getNotification().tickerText);
            	   
          service.sendBroadcastDelayed(NLIntent);
        		   }
        	   }
        	   
        	} catch (Exception e) { 
        		 Log.e("NLService", "*******Error calling getActiveNotifications() - need to restart phone/kill app"); 
        		   Log.e("NLService", Log.getStackTraceString(e));
        		   for (StatusBarNotification sbn : (Collection<StatusBarNotification>) service.sbn_hash.values()) {
      	              NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
	             
	             CharSequence title = null; 
	       		 CharSequence text = null; 
	       		 CharSequence subtext = null; 

	             if (sbn.getNotification() != null && sbn.getNotification().extras != null) {
	             title = sbn.getNotification().extras.getCharSequence("android.title");
			  text = sbn.getNotification().extras.getCharSequence("android.text");
		 	  subtext = sbn.getNotification().extras.getCharSequence("android.subText");
	             }
		  
		  NotificationItem NI = null; 
		 NI =  service.convertToNI(sbn);
	 if (Build.VERSION.SDK_INT > 18) { 
		sbn.getNotification().extras = null;  
	}
	 if (!MessagingWidget.toListen.contains(NI.package_name)) { 
		 NI.brv = null;
	 }
	 NI.large_icon = null; 
			if (title != null) {
				NI.title = title.toString(); 
			}
			if (text != null) {
				NI.text = text.toString(); 
			}
			if (subtext != null) {
				NI.subtext = subtext.toString(); 
			}
Log.e("NLService", "Sending notification for "+NI.package_name);
NLIntent.putExtra("NI", (Parcelable) NI); 
NLIntent.putExtra("event_type", "onNotificationPosted");
NLIntent.putExtra("notification_event", name + ": " + sbn.getPackageName() + "," + sbn.getNotification().tickerText);
	   
   service.sendBroadcastDelayed(NLIntent);
		   }
        	}
           } else if (Build.VERSION.SDK_INT <= 19) {
        	   // On API 19 and below, the service's own re-send does the work, and sbn_hash is not
        	   // cleared first.
        	   service.updateCurrentNotifications();
        	   
           }

           NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
           NLIntent.putExtra("notification_event", "===== Notification List ====");
           NLIntent.putExtra("event_type", "info");
           service.sendBroadcastDelayed(NLIntent);
        } else if (intent.getStringExtra("command").equals("getbundle")) { 
        	// Replies with the extras convertToNI stored for key; the bundle is null if that key
        	// was never converted.
        	String key = (String) intent.getExtras().get("key");
        	Log.e(service.TAG, "getbundle called for "+key); 
        	Intent NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
	NLIntent.putExtra("key", key);
	NLIntent.putExtra("bundle", (Bundle) service.bundle_hash.get(key)); 
	NLIntent.putExtra("event_type", "bundle_info");
	        	
	        	service.sendBroadcastDelayed(NLIntent);
        }
    	  
}catch (Exception e) { 
	
	// Logged with its stack trace; the command is otherwise dropped.
	Log.e("NLService","Uncaught exception in broadcast receiver onReceive", e);
}
      }
}
