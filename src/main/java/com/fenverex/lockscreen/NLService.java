/*
 * Mirrors the device's status-bar notifications to the rest of the app. Each posted or removed
 * notification becomes a NotificationItem and is rebroadcast on the NOTIFICATION_LISTENER action
 * inside the app's own package. Sends are spaced out by sendBroadcastDelayed and re-sent by
 * checkForAck until NLServiceReceiver records an "ack". It also registers a RemoteController and
 * snapshots media sessions, so track metadata, artwork and a two-second position tick can be
 * broadcast. The paths share sbn_hash and bundle_hash keyed by get_key, the static mBitmap artwork
 * and the test* fields cached for one music package.
 */
package com.fenverex.lockscreen;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteController;
import android.media.ThumbnailUtils;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.SpannedString;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fenverex.delvvapp.SerializableImage;
import com.fenverex.lockscreen.util.AnalyticsDbHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The class is also the RemoteController's update listener: registerMediaPlayerClients passes this
 * instance to each new controller, so the onClient* callbacks below fire for the current player.
 */
public class NLService extends NotificationListenerService implements RemoteController.OnClientUpdateListener {

	/**
	 * Message code for mMonitorHandler; each such message re-sends every active notification
	 * through updateCurrentNotifications, on API 19 and below.
	 */
	private static final int EVENT_UPDATE_CURRENT_NOS = 0;
	String TAG = this.getClass().getSimpleName(); 
	private MediaControlReceiver mReceiver;
	/**
	 * Static, and replaced by every call to registerMediaPlayerClients or
	 * isRemoteControlRegistered. sendKeyEvent, the playback callbacks and updateDisplay all read
	 * it, so a controller must be registered before they run.
	 */
	static RemoteController mRemoteController; 
	AudioManager mAudioManager;
    /**
     * Last artwork broadcast to the lock screen; the callbacks compare new artwork against it and
     * mostly broadcast only when it differs.
     */
    public static Bitmap mBitmap;
    public static Drawable MAP = null;
	RemoteControlClient myRemoteControlClient;
    /**
     * Set once music is reported playing, here or by the receiver's "list" command. While it is
     * false, a notification posted during playback is reported as "mediaplayer_running" instead of
     * as a normal post.
     */
    protected static boolean isCalled = false;
	/**
	 * True from onBind or onRebind until onUnbind; NLServiceReceiver checks it before touching the
	 * remote controller or the active notifications.
	 */
	public static boolean isNotificationAccessEnabled = false; 
	public static int num_retries = 4; //Number of times to retry broadcast of notification for reliability
	public AccessibilityManager accesibilityManager;
	public static MediaController currentController;
	/**
	 * Snapshot of active media sessions taken in registerMediaPlayerClients, null below API 21;
	 * onClientMetadataUpdate scans it for a playing session.
	 */
	private static List mediaControllers;
	/**
	 * Key in get_key form ("pkg;tag;id") and wall-clock time of the last "clear" command, both
	 * written by NLServiceReceiver.
	 */
	String lastCleared = null; 
	long lastClearedTime = -1; 
	/**
	 * Reset to false on bind, rebind and unbind; NLServiceReceiver sets it true after answering a
	 * "list" command.
	 */
	boolean initted = false;
    /**
     * Maps get_key strings to the latest StatusBarNotification. checkForAck re-posts from it, and
     * the receiver's "clear" command looks up the notification to cancel here.
     */
    HashMap sbn_hash = new HashMap();
    /**
     * Maps get_key strings to the extras Bundle captured in convertToNI. The Bundle is kept even
     * after callers null the notification's extras, and the "getbundle" command serves it.
     */
    HashMap bundle_hash = new HashMap();
	private ArrayList sbns = new ArrayList(); 
	/**
	 * Labels from R.array.button_array; text equal to one of them is left out of extracted message
	 * text.
	 */
	Set buttons; 
	private RemoteViews pandoraRV;
	/**
	 * Holds whatever item convertToNI built last, from any package; the playback-state callback
	 * checks whether it came from the hard-coded music package.
	 */
	private NotificationItem pandoraNI; 
	/**
	 * Cached from that music package's notification in onNotificationPosted and cleared in
	 * onNotificationRemoved. onClientMetadataUpdate uses the package and the clearable flag to
	 * pick its artwork path.
	 */
	String testPackageName; 
	boolean testDismissable; 
	Bitmap testBitmap; 
	RemoteViews testViews; 
	/**
	 * Drives the position broadcasts; updateDisplay replaces it and onDestroy cancels it.
	 */
	private Timer timer;
	private NLServiceReceiver nlservicereciver;
	private Handler handler;  
	EventCollector stats = null; 
	/**
	 * Created in onStartCommand, or lazily by updateNotificationCount under the service lock.
	 */
	AnalyticsDbHelper mAnalyticsHelper = null; 
	/**
	 * Set when registerRemoteController succeeds in registerMediaPlayerClients; on API 19 the
	 * receiver keeps re-registering until it is true.
	 */
	boolean isRegistered = false; 
	/**
	 * Guards bringActivityToForeground, so the settings activity is launched at most once per
	 * service instance.
	 */
	public boolean isDupCall = false; 
	private Bitmap pandoraBitmap;
	/**
	 * Both maps are keyed by get_key: acks_received is set true by the receiver's "ack" command,
	 * and retry_count counts the re-posts made by checkForAck.
	 */
	public HashMap acks_received = new HashMap();
	public HashMap retry_count = new HashMap();
	
	/**
	 * Writes the bundle into a Parcel, gzips the marshalled bytes and returns them Base64-encoded;
	 * deserializeBundle reverses each step. Returns null on IOException, and the Parcel is
	 * recycled in every case.
	 */
	private String serializeBundle(final Bundle bundle) {
	    String base64 = null;
	    final Parcel parcel = Parcel.obtain();
	    try {
	        parcel.writeBundle(bundle);
	        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        final GZIPOutputStream zos = new GZIPOutputStream(new BufferedOutputStream(byteArrayOutputStream));
	        zos.write(parcel.marshall());
	        // Closing the gzip stream writes its trailer through the buffer into
	        // byteArrayOutputStream; reading the bytes before this would give a truncated archive.
	        zos.close();
	        base64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
	    } catch (final IOException e) {
	        e.printStackTrace();
	        base64 = null;
	    } finally {
	        parcel.recycle();
	    }
	    return base64;
	}
	
	/**
	 * Base64-decodes, gunzips in 1 KB chunks and rebuilds the Bundle from the Parcel bytes;
	 * returns null if the gzip data can't be read.
	 */
	private Bundle deserializeBundle(final String base64str) {
	    Bundle bundle = null;
	    final Parcel parcel = Parcel.obtain();
	    try {
	        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	        final byte[] buffer = new byte[1024];
	        final byte[] bytes = Base64.decode(base64str, Base64.DEFAULT);
	        final GZIPInputStream zis = new GZIPInputStream(new ByteArrayInputStream(bytes));
	        int len = 0;
	        while ((len = zis.read(buffer)) != -1) {
	            byteArrayOutputStream.write(buffer, 0, len);
	        }
	        zis.close();
	        parcel.unmarshall(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
	        // unmarshall leaves the read position at the end of the data; rewinding to 0 lets
	        // readBundle start at the first byte.
	        parcel.setDataPosition(0);
	        bundle = parcel.readBundle();
	    } catch (final IOException e) {
	        e.printStackTrace();
	        bundle = null;
	    } finally {
	        parcel.recycle();
	    }
	    return bundle;
	}
	
    /**
     * Inflates the RemoteViews under a throwaway LinearLayout and returns the first ImageView
     * drawable found depth-first; any failure during inflation or search yields null.
     */
    final Drawable extractImage(RemoteViews remoteViews) {
    	Drawable image = null; 
    	try {
	    LinearLayout localView = new LinearLayout(getApplicationContext());
	    View view = remoteViews.apply(getApplicationContext(), localView);
	    image = searchForBitmap(view);
		
    	} catch (Exception e) {
    		
    	}
    	return image;
    }

    /**
     * Call this function to get the current media controller. 
     * @return {@link MediaController} currently tracked by {@link LockScreenService}. 
     */
    public static MediaController getControllerObject() {
		// onClientMetadataUpdate sets this field whenever it finds a playing session.
		return LockScreenService.currentController;
    }
	 
	 /***
	  * Registers a new remote controller with the audio service. 
	  * @return boolean whether the registration succeeded
	  */

	final boolean isRemoteControlRegistered() {

	    mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	    mRemoteController = new RemoteController(getApplicationContext(), this);
	    mAudioManager.registerRemoteController(mRemoteController);
	  
		boolean isregistered = ((AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE))
				.registerRemoteController(mRemoteController);

		return (isregistered);
	}

	/**
	 * Sets up every media hook in one pass. It creates a new RemoteController, which gets 350x350
	 * artwork, plus position checking on API 21+, once registered. It registers this service as
	 * media-button receiver with a RemoteControlClient, snapshots the active media sessions and
	 * creates a fresh MediaControlReceiver for key commands. It runs from onBind and repeatedly
	 * from NLServiceReceiver, so the controller and receiver steps replace what an earlier call
	 * set up.
	 */
	public void registerMediaPlayerClients() {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mRemoteController = new RemoteController(getApplicationContext(), this);
		mAudioManager.registerRemoteController(mRemoteController);
		if (((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
				.registerRemoteController(mRemoteController)) {
			if (Build.VERSION.SDK_INT >= 21) {
				mRemoteController.setSynchronizationMode(RemoteController.POSITION_SYNCHRONIZATION_CHECK);
			}
			isRegistered = true;
			mRemoteController.setArtworkConfiguration(350, 350);
		}

		ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), NLService.class.getName());
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(mediaButtonReceiver);
		// Apps targeting API 31 and later must pass FLAG_IMMUTABLE or FLAG_MUTABLE, or
		// getBroadcast throws.
		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
		myRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
		audioManager.registerRemoteControlClient(myRemoteControlClient);

		if (Build.VERSION.SDK_INT >= 21) {
			// getActiveSessions requires the given component to be an enabled notification
			// listener; this list is not refreshed anywhere else in the class.
			mediaControllers = ((MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE))
					.getActiveSessions(new ComponentName(this, NLService.class));
		} else {
			mediaControllers = null;
		}

		// The previous receiver is unregistered first because this method runs many times;
		// otherwise several receivers would each forward the same key command.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		mReceiver = new MediaControlReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.fenverex.lockscreen.mediacontrol");
		Util.registerReceiver(this, mReceiver, filter);
	}

	/***
	 * Search a {@link View} hierarchy for an {@link ImageView}. 
	 * @param {@link View} with children.  
	 * @return {@link Drawable} Bitmap of image or null if not found. 
	 */
	private Drawable searchForBitmap(View view) {

		// Search is depth-first, with children in index order. An ImageView with no drawable
		// yields null and the search moves on to its next sibling, so [TextView, ImageView(empty),
		// ImageView(art)] returns the art drawable.
		Drawable vvalue;

		if (view instanceof ImageView) {
			ImageView test = (ImageView) view;
			vvalue = test.getDrawable();

		} else {
			if (view instanceof ViewGroup) {
				ViewGroup usv = (ViewGroup) view;
				for (int i = 0; i < usv.getChildCount(); i++) {
					vvalue = searchForBitmap(usv.getChildAt(i));
					if (vvalue != null)
						return vvalue;
				}
			}
			return null;
		}
		return vvalue;
	}
	
	  /** Sends a single media key event (both "down" and "up") through the
     * remote controller.
     *
     * @param keyEvent key code to send
     * @return true if both events were sent
     */

	final boolean sendKeyEvent (int keyEvent) {
		
		KeyEvent keyEvent_down = new KeyEvent(KeyEvent.ACTION_DOWN, keyEvent);
		boolean isdownSent = mRemoteController.sendMediaKeyEvent(keyEvent_down);
		
		KeyEvent keyEvent_up = new KeyEvent(KeyEvent.ACTION_UP, keyEvent);
		boolean isupSent = mRemoteController.sendMediaKeyEvent(keyEvent_up);
		
		return (isdownSent && isupSent);
	}
	
  
	 @Override
	     public void onClientChange(boolean clearing) { }

	    @Override
	    public void onClientPlaybackStateUpdate(final int state) { }
	    
	    /**
	     * Called when playback state changes; broadcasts the current track metadata and artwork.   
	     * @param state
	     * @param stateChangeTimeMs
	     * @param currentPosMs
	     * @param speed
	     */
	    @Override
	    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs , long currentPosMs, float speed) { 
	    	Intent intent = new Intent("com.fenverex.lockscreen.MEDIAPLAYER_LISTENER"); 
	    	intent.setPackage(getPackageName());
	    	if (pandoraNI != null && pandoraNI.package_name != null && pandoraNI.package_name.toString().equals("com.pandora.android")) {
	    		
	    		Drawable pimage =  extractImage(pandoraNI.rv);
	    		RemoteController.MetadataEditor metadata = mRemoteController.editMetadata(); 
	    		long duration = metadata.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, -1);

	 	        String albumName = metadata.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null); 
	            intent.putExtra("duration", duration);  
	            intent.putExtra("albumName", albumName);  
	 	        String artistName = metadata.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null);
	            intent.putExtra("artistName", artistName);  
	 	        String title = metadata.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null);
	            intent.putExtra("trackName", title);
	                
	    		// Only a BitmapDrawable that LockScreenService.compare reports as different from
	    		// the last artwork triggers an update, and only during playback.
	    		if (pimage instanceof BitmapDrawable && !LockScreenService.compare(mBitmap,((BitmapDrawable) pimage).getBitmap()) && mAudioManager.isMusicActive()) {
	                if (((BitmapDrawable) pimage).getBitmap() != null) { 
	                	
	                	if (!mBitmap.equals(((BitmapDrawable) pimage).getBitmap())) { 
	                		mBitmap = ((BitmapDrawable) pimage).getBitmap(); 
	                		
	                		 // Scaled to a 120x120 thumbnail before going into the Intent; a
	                		 // full-size bitmap extra counts against the binder transaction size
	                		 // limit.
	                		 mBitmap = ThumbnailUtils.extractThumbnail(mBitmap,120,120);
	                		 intent.putExtra("bitmap", mBitmap);
	                	
	                		 sendStickyBroadcast(intent);
	                	} 
	                
	                } else {
	                	// The content view's drawable had no bitmap, so artwork falls back to the
	                	// controller's metadata, requested at 250x250.
	                	mRemoteController.setArtworkConfiguration(250,250);
	                	mBitmap = ThumbnailUtils.extractThumbnail(metadata.getBitmap(metadata.BITMAP_KEY_ARTWORK, null), 120,120);
	                	intent.putExtra("bitmap", mBitmap);
	                	 sendStickyBroadcast(intent);
	                }
	            } 
	    	} else if (mAudioManager.isMusicActive()) {
                Bitmap mLargeIconMetadata = mRemoteController.editMetadata().getBitmap(RemoteController.MetadataEditor.BITMAP_KEY_ARTWORK, null); 
                if (mLargeIconMetadata != null) { 
                	mBitmap = mLargeIconMetadata; 
                	
                	intent.putExtra("bitmap", mBitmap); 
                	sendStickyBroadcast(intent);

                }
	    	}
	    }

	    @Override
	    public void onClientTransportControlUpdate(int transportControlFlags) { }

	    @Override
	    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
	    	Intent intent = new Intent("com.fenverex.lockscreen.MEDIAPLAYER_LISTENER"); 
	        intent.setPackage(getPackageName());
	        // Duration is -1 when the player reports none; updateDisplay then skips clamping the
	        // position.
	        long duration = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, -1);

	            intent.putExtra("duration", duration);  
	            intent.putExtra("albumName", metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, null));  
	            intent.putExtra("artistName", metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, null));  
	            intent.putExtra("trackName", metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, null)); 
	            if (mediaControllers != null) { 
				// Every playing session overwrites packageName and
				// LockScreenService.currentController, so with two sessions playing, the later one
				// in the snapshot wins.
				for (MediaController mc: (List<MediaController>)mediaControllers) { 
					if (mc != null && mc.getPlaybackState() != null && mc.getPlaybackState().getState() == PlaybackState.STATE_PLAYING) { 
			    		intent.putExtra("packageName", mc.getPackageName());
			    		LockScreenService.currentController = mc; 
					}
				}
	            }
	            
	            if (timer != null) {
	        		timer.cancel();
	        	}
	        // The position tick needs RemoteController's estimate or session playback state,
	        // neither of which exists below API 19.
	        if (Build.VERSION.SDK_INT >= 19) {
	   		updateDisplay(duration);
	        }
	        mRemoteController.setArtworkConfiguration(250,250);
	        Bitmap mLargeIconMetadata = metadataEditor.getBitmap(metadataEditor.BITMAP_KEY_ARTWORK, null);
	        
            // A non-clearable notification from the hard-coded music package marks it as the
            // playing app. Its artwork is scaled to 120x120 and attached only when it differs from
            // mBitmap, and the broadcast goes out even if the metadata carries no artwork.
            if (testPackageName != null && testPackageName.equals("com.pandora.android") && !testDismissable) {
            	if (mAudioManager.isMusicActive() && !LockScreenService.compare(mLargeIconMetadata,mBitmap)) {
            		if (mLargeIconMetadata != null) {
                        
	                	if(mBitmap == null || !mBitmap.equals(mLargeIconMetadata)) {
	                		mBitmap = ThumbnailUtils.extractThumbnail(mLargeIconMetadata,120,120);
	    	            	intent.putExtra("bitmap", mBitmap); 
	                	}
	                	
	                }
           	    sendStickyBroadcast(intent);
                }
          
            } else if (mAudioManager.isMusicActive() && !LockScreenService.compare(mLargeIconMetadata,mBitmap)) {
                    if (mLargeIconMetadata != null) { 
                    	mBitmap = mLargeIconMetadata; 
                    }
                	
	            	if (mBitmap != null) { 
	                    intent.putExtra("bitmap", mBitmap);  
	                }

	            	sendStickyBroadcast(intent);
            }
	       
	    }
    
	/**
	 * Two seconds after a post, re-runs onNotificationPosted for the stored notification unless
	 * the receiver got an "ack" for key. Each re-post schedules another check, so with num_retries
	 * at 4 an unacknowledged notification is re-posted at about 2, 4, 6 and 8 s, and the check
	 * near 10 s finds a count of 5 and stops. Any exception, such as the key having left sbn_hash,
	 * ends the retries silently.
	 */
	public void checkForAck(final String key) { 
		handler.postDelayed(new Runnable() {
			public void run() { 
				try {
                if (!acks_received.containsKey(key) || !(Boolean) acks_received.get(key)) { 
                	if (!retry_count.containsKey(key)) { 
                		retry_count.put(key, 1);
                	} else { 
                		retry_count.put(key, (Integer) retry_count.get(key) + 1);
                	}
                	if ((Integer) retry_count.get(key) <= NLService.num_retries) {
                	
                	android.util.Log.e("NLService", "Retrying onNotificationPosted call");
                	onNotificationPosted((StatusBarNotification) sbn_hash.get(key));
                	}
                }
				} catch (Exception e) { 
					
				}
			}
		}, 2000);
	}
	
	/**
	 * Builds the identity string "package;tag;id"; a null tag prints as "null", e.g.
	 * "com.example.mail;null;7". convertToNI and the receiver's "clear" command build the same
	 * format, so all three must change together.
	 */
	public String get_key(StatusBarNotification sbn) { 
		return sbn.getPackageName() + ";" + sbn.getTag() + ";" + sbn.getId();
	}
	
	/**
	 * Acts only while onboarding is unfinished, and only once per instance; FLAG_ACTIVITY_NEW_TASK
	 * is required to start an activity from a service context.
	 */
	public void bringActivityToForeground() { 
		if (!isOnboardingComplete() && !isDupCall) { 
			isDupCall = true; 
			Intent intent = new Intent(getApplicationContext(), LockScreenSettingsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		}
	} 
	
	 /**
	  * Writes the bitmap as a quality-100 JPEG to the app-private file "myImage_", replacing
	  * earlier contents; a null bitmap does nothing, and I/O errors are only printed.
	  */
	 public void createImageFromBitmap(Bitmap bitmap) {
	        String fileName = "myImage_";//no .png or .jpg needed
	        if (bitmap != null) {
	        try {
	              ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	              bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
	              FileOutputStream fo = openFileOutput(fileName, MODE_PRIVATE);
	              fo.write(bytes.toByteArray());
	              fo.close();
	        } catch (Exception e) {
	              e.printStackTrace();
	        }
	        }
	   }

	/**
	 * Replaces any running timer with one that broadcasts MEDIAPLAYER_POSITION at once and then
	 * every 2 s, on the timer's own thread. API 19 through 21 take the RemoteController's
	 * estimate, so the session branch runs only on API 22 and later.
	 */
	private void updateDisplay(final long duration) {
		// Update the displayed seekbar
		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT <=21) { 
			    
				long position = mRemoteController.getEstimatedMediaPosition();
					Intent iUpdate = new Intent(
							"com.fenverex.lockscreen.MEDIAPLAYER_POSITION");
					iUpdate.setPackage(getPackageName());
					iUpdate.putExtra("duration", duration);
					iUpdate.putExtra("position", position);
					sendBroadcast(iUpdate);
				} else if (Build.VERSION.SDK_INT >= 21) { 
					MediaController currentController = LockScreenService.currentController;
					if (currentController != null) { 
					 long lastUpdateTime=currentController.getPlaybackState().getLastPositionUpdateTime();
				        long currentTime=SystemClock.elapsedRealtime();
				        // Extrapolates from the session's last report as position plus elapsed
				        // time times speed. A report of 30,000 ms at elapsed 10,000, speed 1.0,
				        // read at 14,000 gives 34,000, clamped to 32,000 if the duration is
				        // 32,000; a duration of -1 skips the clamp.
				        long extrapolatedPos=(long) ((currentTime-lastUpdateTime)*currentController.getPlaybackState().getPlaybackSpeed())+currentController.getPlaybackState().getPosition();
				        // A last-update time of 0 or less means the session has not reported a
				        // position yet, so nothing is sent.
				        if (lastUpdateTime > 0) { 
				        long position = extrapolatedPos; 
				        if (duration >= 0 && position > duration) { 
							position = duration; 
						}
				    
						Intent iUpdate = new Intent(
								"com.fenverex.lockscreen.MEDIAPLAYER_POSITION");
						iUpdate.setPackage(getPackageName());
						iUpdate.putExtra("duration", duration);
						iUpdate.putExtra("position", position);
						sendBroadcast(iUpdate); 
					
				        }
					
				}
			}
			}
		}, 0, 2000); //every 2 seconds
		
	}
	
	@Override 
	public IBinder onBind(Intent intent) { 

		Intent i = new Intent(getApplicationContext(), LockScreenSettingsActivity.class);
		i.setAction(Intent.ACTION_MAIN);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i); 
		Log.e("NLService", "onBind called");
		IBinder ibind = super.onBind(intent);		
		NLService.isNotificationAccessEnabled = true;
		initted = false;
		registerMediaPlayerClients(); 
		if (Build.VERSION.SDK_INT > 19) { 
		sendInterruptionFilter();
		}
		if (Build.VERSION.SDK_INT <= 19) { 
	    mMonitorHandler.sendMessageDelayed(mMonitorHandler.obtainMessage(EVENT_UPDATE_CURRENT_NOS), 3000);
		}
		Log.e("NLService", "onBind finished");

        return ibind; 

	}
	
	 @Override
	 public  void onCreate () {
		 super.onCreate() ;
		 Log.i(TAG, "**********  NLService started");
		 handler = new Handler(); 
		 ListenerStatusObserver lso = new ListenerStatusObserver(this); 
		 lso.observe(); 
		 stats = EventCollector.getInstance(this);
		 
		 if (Build.VERSION.SDK_INT > 19) {
	        try {
				startWatchingAppUsageAccessSettings();
			} catch (PackageManager.NameNotFoundException e) {
				
				e.printStackTrace();
			} 
		 }

		   String[] dummy = getResources().getStringArray(R.array.button_array);
		   buttons = new HashSet<String>(Arrays.asList(dummy));
		    
		    nlservicereciver = new NLServiceReceiver(this);
			IntentFilter filter2 = new IntentFilter();
			filter2.addAction("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE");
			// This receiver carries out the "command" broadcasts, including the "list" request
			// sent by onListenerConnected.
			Util.registerReceiver(this, nlservicereciver, filter2);
			Log.e("NLService", "onCreate finished");
	 }
	 
	 @Override 
	public boolean onUnbind(Intent intent) { 
		 super.onUnbind(intent);
		 NLService.isNotificationAccessEnabled = false; 
		 initted = false;
		 sbn_hash.clear();
		 Log.d("NLService", "onUnbind");
        return true; 
	}
	 @Override 
	 public void onDestroy() { 
		 // Unregisters both receivers and stops the position timer so none of them runs after the
		 // service is gone.
		 super.onDestroy();
		 if (nlservicereciver != null) { 
		 unregisterReceiver(nlservicereciver);
		 }
		 if (mReceiver != null) {
		 unregisterReceiver(mReceiver);
		 mReceiver = null;
		 }
		 if (timer != null) {
		 timer.cancel();
		 }
		 
	 }
     
	 @Override 
	 public void onRebind(Intent intent) {
		 super.onBind(intent);
		 NLService.isNotificationAccessEnabled = true; 
		 initted = false;
		 Log.d("NLService", "onRebind");

	 }

	 @Override 
	 public int onStartCommand(Intent intent, int flags, int startId) { 

		 super.onStartCommand(intent, flags, startId);

		 if (NLService.isNotificationAccessEnabled == true && Build.VERSION.SDK_INT == 19) { 
			 mMonitorHandler.sendMessage(mMonitorHandler.obtainMessage(EVENT_UPDATE_CURRENT_NOS));
		 }
   
		 mAnalyticsHelper = new AnalyticsDbHelper(NLService.this);
		 return START_STICKY; 

	 }

	 @Override
		public void onListenerConnected() {
		// DataManager may have asked for the list before the listener was bound: answer it now.
		sendBroadcast(new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE").putExtra("command", "list"));
		}
    
	 @Override
	 @TargetApi(18)
	        public void onNotificationPosted(final StatusBarNotification sbn) {
		 android.util.Log.e(TAG, "**********  onNotificationPosted: " + sbn.getPackageName());

		 handler.post(new Runnable() {
			 public void run() {
			         try { 
			 if (Build.VERSION.SDK_INT <= 19) {
			 updateCurrentNotifications();
			 }
			 updateNotificationCount(sbn);
	         
	         Log.i(TAG,"ID :" + sbn.getId() + "t" + sbn.getTag() + "t" + sbn.getNotification().tickerText
	                 + "t" + sbn.getPackageName()); 
 			Intent NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
	         if (mAudioManager.isMusicActive() && !isCalled) { 
	        	 isCalled = true;
	 			Intent NLIntent2 = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
	 			NLIntent2.setPackage(getPackageName());
	 			NLIntent2.putExtra("event_type", "mediaplayer_running");
		 		 NLIntent2.putExtra ("NT", (Parcelable) convertToNI(sbn));
		 		sendBroadcast(NLIntent2); 
	         } else {
	        	 CharSequence title = null; 
	        	 CharSequence text = null; 
	 		 	CharSequence subtext = null;
			 if (sbn.getNotification() != null && sbn.getNotification().extras != null) {

		     title = sbn.getNotification().extras.getCharSequence("android.title");
			  text = sbn.getNotification().extras.getCharSequence("android.text");
		 	  subtext = sbn.getNotification().extras.getCharSequence("android.subText");
			 }
            
        NotificationItem ni = convertToNI(sbn); 
        // large_icon is dropped, and brv is kept only for packages in MessagingWidget.toListen,
        // trimming the Parcelable carried in the Intent.
        ni.large_icon = null; 
        if (!MessagingWidget.toListen.contains(ni.package_name)) { 
        	ni.brv = null; 
        }
	        	 
   			if (title != null) {
   				ni.title = title.toString(); 
   			}
   			if (text != null) {
   				ni.text = text.toString(); 
   			}
   			if (subtext != null) {
   				ni.subtext = subtext.toString(); 
   			}
		
		           NLIntent.putExtra("NI", (Parcelable) ni);
		           NLIntent.putExtra("event_type", "onNotificationPosted");
				   NLIntent.putExtra("notification_event", "onNotificationPosted :" + sbn.getPackageName() + "," + sbn.getNotification().tickerText);
				   // The key lets the consumer answer with an "ack" command naming this
				   // notification.
				   NLIntent.putExtra("key",get_key(sbn));
		           sbn_hash.put(get_key(sbn), sbn);
				   if (Build.VERSION.SDK_INT > 19) { 
					   sendBroadcastDelayed(NLIntent);
					   checkForAck(get_key(sbn));
				   }
				   stats.recordEvent("Notification_Posted", new Date(), sbn.getPackageName() + ":" + sbn.getTag() + ";" + sbn.getId()+ ";" + sbn.getNotification().tickerText);
				
				   // Notifications from the hard-coded music package are cached (content view, its
				   // first image, clearable flag) for onClientMetadataUpdate's artwork choice.
				   if (sbn.getPackageName().toString().equals("com.pandora.android")) {
					 
					   testViews = sbn.getNotification().contentView;
					   Drawable testImage = extractImage(testViews);
					   testBitmap = testImage instanceof BitmapDrawable ? ((BitmapDrawable) testImage).getBitmap() : null; 
					   testPackageName = sbn.getPackageName(); 
					   testDismissable = sbn.isClearable(); 
				   }
	         }
	         } catch (Exception e) { 
	        	 // Any failure in the posted work is logged without its stack trace, and the
	        	 // notification is not broadcast.
	        	 Log.e("NLService", "Uncaught exception in onNotificationPosted"); 
	         }
				
			 }
			});
	        	
	   }
	 

@Override
	        public void onNotificationRemoved(final StatusBarNotification sbn) {
	        	android.util.Log.e(TAG, "**********  onNotificationRemoved: " + sbn.getPackageName());
	        	try {

				// The cached music-package fields are cleared on any removal while they hold that
				// package, whichever app the removed notification belongs to.
				if (testPackageName != null && testPackageName.toString().equals("com.pandora.android")) { 
					testPackageName = null;
					testBitmap = null;
					testViews = null;
					testDismissable = false; 
				}
 	        
 			Log.i(TAG,"ID :" + sbn.getId() + "t" + sbn.getTag() + "t" + sbn.getNotification().tickerText
 	                + "t" + sbn.getPackageName()); 
 			        final Intent NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");

					NLIntent.putExtra("key", get_key(sbn));
 	         NLIntent.putExtra("event_type", "onNotificationRemoved");
 	           NLIntent.putExtra("notification_event", "onNotificationRemoved :" + sbn.getPackageName() + "," + sbn.getNotification().tickerText);

 	           // Posted to the handler so it runs after any queued post work for the same
 	           // notification. Unlike posts, removals are broadcast on every API level and without
 	           // an ack check.
 	           handler.post(new Runnable() {
 	        	   public void run() {
 	        		   sendBroadcastDelayed(NLIntent);
 	        		   sbn_hash.remove(get_key(sbn));
 	        	   }
 	           });
			
 	          stats.recordEvent("Notification_Removed", new Date(), sbn.getPackageName() + ";" + sbn.getTag() + ";" + sbn.getId());


	        
	        	} catch (Exception e) { 
	        		Log.e("NLService", "Uncaught exception in onNotificationRemoved"); 
	        	}
 }
	
	public void updateMessagingCount() { 
		}
	
	   /**
	    * Re-sends every active notification as an "onNotificationPosted" broadcast numbered from
	    * 1, counting each one and storing it in sbn_hash. Returns at once if the system gives no
	    * list, and this path schedules no ack checks.
	    */
	   public void updateCurrentNotifications() {
	StatusBarNotification[] sbn_array = getActiveNotifications();
	if (sbn_array == null) { 
		return; 
	}
    int name = 1; 
    
    for (StatusBarNotification sbn : sbn_array) {
       updateNotificationCount(sbn);
       
       Intent NLIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
    	
       CharSequence title = null; 
  		 CharSequence text = null; 
  		 CharSequence subtext = null; 

       if (sbn.getNotification() != null && sbn.getNotification().extras != null) {
       title = sbn.getNotification().extras.getCharSequence("android.title");
		 text = sbn.getNotification().extras.getCharSequence("android.text");
	 	  subtext = sbn.getNotification().extras.getCharSequence("android.subText");
       }
	 	  
       sbn_hash.put(get_key(sbn), sbn);
	NotificationItem NI = convertToNI(sbn);
        if (Build.VERSION.SDK_INT > 18) { 
	// Extras are nulled only after the title, text and subtext were read and convertToNI copied
	// their reference into bundle_hash; doing this earlier would lose both.
	sbn.getNotification().extras = null;  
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
	Log.e(TAG, "UpdateCurrentNotifications broadcasting: "+NI.title+","+NI.text+","+NI.subtext+","+NI.name);
	NLIntent.putExtra("NI", (Parcelable) NI); 
	NLIntent.putExtra("event_type", "onNotificationPosted");
	// notification_event reads like "2: com.example.mail,New message" for the second entry.
	NLIntent.putExtra("notification_event",(name++) + ": " + sbn.getPackageName() + "," + sbn.getNotification().tickerText);
	sendBroadcastDelayed(NLIntent);
    }
	  }

	/**
	 * Registers an app-ops listener for usage-stats access on this package; when that access
	 * becomes allowed, the settings activity is brought forward. Throws NameNotFoundException only
	 * if the app's own package can't be resolved.
	 */
	public void startWatchingAppUsageAccessSettings() throws PackageManager.NameNotFoundException {
		final AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
		ApplicationInfo appInfo = null;
		
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), 0);
			final ApplicationInfo applicationInfo = appInfo;
			appOpsManager.startWatchingMode("android:get_usage_stats", appInfo.packageName, new AppOpsManager.OnOpChangedListener() {
				@Override
				public void onOpChanged(String op, String packageName) {
					// Acts only on changes reported for this app's own package id, compared
					// case-insensitively.
					if (packageName.equalsIgnoreCase("com.fenverex.lockscreen")) {
						if (appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED) {
							bringActivityToForeground();
						}
					}
				}
			});
		
	}
	
	/**
	 * Reports the current interruption (Do Not Disturb) filter as an "interruption" event;
	 * NLServiceReceiver's "getinterruptfilter" command sends the same broadcast.
	 */
	public void sendInterruptionFilter() {
    	int interruptionFilter = getCurrentInterruptionFilter(); 
    	Intent iFilter = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
    	iFilter.putExtra("interruption_filter", interruptionFilter);
    	iFilter.putExtra("event_type", "interruption");
    	iFilter.setPackage(getPackageName());
    	sendBroadcast(iFilter);
    }
    
    /**
     * Queues the broadcast 50 ms after the latest one still pending: each call raises delayfactor
     * by 50 before scheduling, and each send lowers it by 50 after firing. From the resting value
     * 50, three calls in a row fire at 100, 150 and 200 ms, after which delayfactor is back to 50.
     * The intent is limited to this app's package.
     */
    public void sendBroadcastDelayed(final Intent intent) { 
    	delayfactor += 50; 
    	intent.setPackage(getPackageName());
    	handler.postDelayed(new Runnable() {
			public void run() { 
				sendBroadcast(intent); 
				delayfactor -= 50; 
			}
    	}, delayfactor); 
    	
    }
    
    /**
     * Base delay in ms, plus 50 for each broadcast still waiting; see sendBroadcastDelayed.
     */
    int delayfactor = 50; 
	    
    /**
     * Bound to the thread that constructs the service, the main thread, so the re-sends it
     * triggers run there alongside the other handler work.
     */
    private Handler mMonitorHandler = new Handler() {
		    public void handleMessage(Message msg) {
		        switch(msg.what) {

		            case EVENT_UPDATE_CURRENT_NOS:
		                updateCurrentNotifications();
		                
		                break;
		            default:
		                break;
		        }
		    }
    };
    
    /**
     * Copies the notification's identity, icons, clearable flag, post time, views and
     * PendingIntents into a NotificationItem and records its extras in bundle_hash under get_key.
     * As side effects, pandoraNI always becomes this item, and for the hard-coded music package
     * pandoraRV and mBitmap are updated from its content view.
     */
    NotificationItem convertToNI(StatusBarNotification sbn) { 
    	NotificationItem ni = new NotificationItem(); 
	     ni.small_icon = sbn.getNotification().icon; 

    	bundle_hash.put(get_key(sbn), sbn.getNotification().extras);
    	if (sbn.getNotification().actions != null) {
		Notification.Action actions[] = sbn.getNotification().actions;
      for (Notification.Action a: actions) { 
       // Only an action titled exactly "Reply" that has an intent is kept; if several match, the
       // last one wins.
       if (a.title.equals("Reply") && a.actionIntent != null) {
       	
       	ni.pi = new SerializablePendingIntent(a.actionIntent); 
       }
      }
	     }
    	ni.dismissable = sbn.isClearable(); 
	     ni.postTime = sbn.getPostTime(); 
	     // Same "package;tag;id" format as get_key.
	     ni.key = sbn.getPackageName()+";"+sbn.getTag()+";"+sbn.getId();
    	ni.package_name = sbn.getPackageName(); 
    	ni.nid = sbn.getId(); 
      ni.tag = sbn.getTag(); 
    	if (sbn.getNotification().contentIntent != null) { 
        	    ni.ci = new SerializablePendingIntent(sbn.getNotification().contentIntent); 
    	}
       // The ticker text becomes name here, but the messaging step below overwrites name unless it
       // throws first.
       if(sbn.getNotification().tickerText != null) { 
        	 ni.name = sbn.getNotification().tickerText.toString();
        	 ni.rv = sbn.getNotification().contentView; 
     		 ni.brv = sbn.getNotification().bigContentView; 

        } else {
       	ni.rv = sbn.getNotification().contentView; 
   		ni.brv = sbn.getNotification().bigContentView; 
          }
        if (ni.package_name.toString().equals("com.pandora.android")) {

    		pandoraRV = ni.rv; 
    		
    	}
        try { 

        // For mail and SMS packages, name holds the text read from the views, with ",," between
        // pieces; other packages get an empty name.
        if (MessagingWidget.mailPackages.contains(ni.package_name) || MessagingWidget.smsPackages.contains(ni.package_name)) { 
        	ni.name = extractText(ni);
        	if (ni.name.length() == 0) { // Since API 24 a notification has no content view; its title and text extras hold what it shows
        		// The fallback joins the title and text extras, e.g. "Ann,,See you at 6". A
        		// missing single extra appears as "null" through string concatenation, and a
        		// missing extras Bundle throws into the catch below.
        		ni.name = sbn.getNotification().extras.getCharSequence("android.title") + ",," + sbn.getNotification().extras.getCharSequence("android.text");
        	}
    		Log.e("NLService", "Extracted text from message: " +ni.name);


        } else { 
        	ni.name = "";
        }

        } catch (Exception e) {
        	Log.e("NLService", "Error extracting text from notification: " +e.getMessage());
        	e.printStackTrace();
        	// A name already set, such as the ticker text, survives an error; only null becomes
        	// empty.
        	if (ni.name == null) { 
        		ni.name = ""; 
        	}
        }
        // Since API 24 a notification carries no content view unless the app set one: the
        // platform's own view is built from it (a message's sender was read from the extras above).
        if (ni.rv == null)
            ni.rv = Notification.Builder.recoverBuilder(this, sbn.getNotification()).createContentView();
        // The image, type and description set from here on are cleared again before returning, so
        // callers receive them as null.
        ni.bm = new SerializableImage(); 

       if( sbn.getNotification().largeIcon != null ) {
       	
       ni.bm.setImage(sbn.getNotification().largeIcon); 
        	
        }  else if (sbn.getNotification().icon != 0) { 
        	
        	try {
			// Without a large icon, the small icon is decoded from the posting app's resources; a
			// failure leaves the image empty.
			Bitmap iconBitmap = BitmapFactory.decodeResource(getPackageManager().getResourcesForApplication(sbn.getPackageName()), sbn.getNotification().icon); 
	         ni.bm.setImage(iconBitmap); 	
        	} catch (Exception e) { 
        		
        	}
        }
    
        ni.type = "notification"; 
        ni.description = "Notification from "+ sbn.getPackageName(); 
        // brv is kept only for packages in MessagingWidget.toListen; callers repeat this check on
        // the returned item.
        if (!MessagingWidget.toListen.contains(ni.package_name)) { 
        	ni.brv = null; 
        }
        ni.bm = null; 
        ni.description = null; 
        ni.type = null; 
    	pandoraNI = ni; 
    	
    	if (pandoraNI.package_name.toString().equals("com.pandora.android")) {
    		Drawable pandoraImage = extractImage(pandoraNI.rv);
    		if (pandoraImage instanceof BitmapDrawable) {
    			mBitmap = ((BitmapDrawable) pandoraImage).getBitmap();
    		}
    	}
    
    	return ni; 
    }
    
	/**
	 * Reads "is_onboarding_complete" from the private "onboarding_complete" preferences; an absent
	 * value means false.
	 */
	public boolean isOnboardingComplete() {

		final SharedPreferences sharedPreferences = getSharedPreferences(
				"onboarding_complete", Context.MODE_PRIVATE);

		if (sharedPreferences.getBoolean("is_onboarding_complete", false)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Calls PendingIntent's non-public getIntent by reflection. Any failure, including the method
	 * being absent or blocked, is rethrown as IllegalStateException, so callers must expect it.
	 */
	public Intent getIntent(PendingIntent pi) {
		   try {
		      Method m = PendingIntent.class.getDeclaredMethod("getIntent");
		      return (Intent) m.invoke(pi);
		   } catch (Exception e) {
		      throw new IllegalStateException(e);
		   }
		}
   
    /**
     * Inflates the expanded view, or the normal view if that is missing or fails, then joins the
     * text of the root's direct TextViews and nested groups with ",," and skips button labels.
     * Text with a bold leading part is written as bold::rest, so "Ann Hello" with "Ann" bold gives
     * "Ann::Hello". When both parts have the same length, only the rest is kept: "Ann Bob" gives
     * "Bob".
     */
    public String extractText(NotificationItem ni) { 
    	View localView = null; 
    	String str = "";	


    	if (ni.brv != null) { 
    		try {
    		localView = ni.brv.apply(this, null);
    	} catch (Exception e) { 
    		e.printStackTrace();
    		localView = null; 
    	}	
    	}
    	
    	if (localView == null && ni.rv != null) { 
    		try {
    			localView = ni.rv.apply(this, null);
			
		} catch (Exception e) { 
			e.printStackTrace();
			return "";
		}	
    	}
    	
    	
    	if (localView == null) { 
    		return ""; 
    	}
    	
    	// A root that is not a ViewGroup throws ClassCastException here, which convertToNI
    	// catches.
    	ViewGroup localGroup = (ViewGroup) localView;
    
    	for (int i =0; i < localGroup.getChildCount(); i++) { 
    		View v = localGroup.getChildAt(i);
    		if (v instanceof TextView) { 
    			TextView tv = ((TextView) v);
    			
    			String res = ""; 
    			
    			if (tv.getText() instanceof SpannedString) { 
    				String bold = getBold((SpannedString) tv.getText());
    				String tv_str = tv.getText().toString();
    				Log.d("NLService","SpannedString - bold portion: "+bold);
    				Log.d("NLService","SpannedString - original msg: "+tv_str);
    				// If the bold text does not open the string, nothing is stripped and the whole
    				// text is kept.
    				if (!tv_str.startsWith(bold)) bold = "";
    				res = tv_str.substring(bold.length()).trim();
    				if (bold.length() > 0 && bold.length() != res.length()) { 
    				res = bold + "::"+res;
    				} 
    				Log.d("NLService", "SpannedString - extracted: "+res);

    				
    			} else { 
    				res = tv.getText().toString();
    				Log.d("NLService","String - extracted: "+res);
    			}
    			
    			if (!buttons.contains(res)) {
    				if (str.length() > 0 && res.length() > 0) { 
    				str = str+",,";
    				}
        			str = str+res;
    			Log.d("NLService", "Found text view: "+tv.getText());
    			}
    			
    			
    		} else if (v instanceof ViewGroup){

    			// Unlike the TextView case, the separator is added whenever str has text, before
    			// it is known whether the nested group yields any.
    			if (str.length() > 0) {
    				str = str + ",,";
    			}
    			str = str + extractTextRecursive((ViewGroup) v, 0);
    			
    		}
    	}
    	
    	return str; 
    }
    
    /**
     * Collects text from a group's children the same way extractText does, adding ",," only
     * between two non-empty pieces. sub counts nesting: calls run with sub 0 to 3, and groups met
     * inside the sub 3 call are skipped, so at most four levels below a top-level group are read.
     */
    public String extractTextRecursive(
            ViewGroup localView, int sub) {

    	String res = ""; 
    	for (int i =0; i < localView.getChildCount(); i++) { 
    		View v = localView.getChildAt(i);
    		if (v instanceof TextView) { 
    			TextView tv = ((TextView) v);
    			Log.d("NLService", "TextView contents class: "+tv.getText().getClass().getName());
    			
    			String rres = ""; 
    			
    			if (tv.getText() instanceof SpannedString) { 
    				String bold = getBold((SpannedString) tv.getText());
    				String tv_str = tv.getText().toString();
    				Log.d("NLService","SpannedString - bold portion: "+bold);
    				Log.d("NLService","SpannedString - original msg: "+tv_str);
    				if (!tv_str.startsWith(bold)) bold = "";
    				rres = tv_str.substring(bold.length()).trim();
    				if (bold.length() > 0 && bold.length() != rres.length()) {
       					rres = bold + "::"+rres;
    				}
    				Log.d("NLService", "SpannedString - extracted: "+rres);

    				
    			} else { 
    				rres = tv.getText().toString();
    				Log.d("NLService","String - extracted: "+rres);
    			}
    			
                if (!buttons.contains(rres)) {
            		if (res.length() > 0 && rres.length() > 0) { 
           				res = res+",,";
           				}
                    res = res+rres; 
			Log.d("NLService", "Found text view: "+tv.getText());
    			}
    		} else if (v instanceof ViewGroup){

    			if (sub < 3) {
                	String rres = extractTextRecursive((ViewGroup)v, sub+1);
                	if (res.length() > 0 && rres.length() > 0) { 
               				res = res + ",,";
               			}
                	res = res +rres; 
              }
    		}
   	}
    	return res; 
    }

    
    /**
     * Returns the text under bold StyleSpans, concatenated in the order getSpans gives them. A
     * TextAppearanceSpan's text is appended whatever its style and ends the scan. For "Ann: hi"
     * with a bold span over "Ann:", the result is "Ann:".
     */
    public String getBold(SpannedString ss) { 
    	Object spans[] = ss.getSpans(0, ss.length(), Object.class);
    	String boldPortion = "";
    	for (Object s: spans) {
    		if (s instanceof TextAppearanceSpan) {
    			TextAppearanceSpan ratspan = (TextAppearanceSpan) s;
    			boldPortion = boldPortion + ss.subSequence(ss.getSpanStart(ratspan), ss.getSpanEnd(ratspan)).toString();
    			break;
    		} else if (s instanceof StyleSpan) {
    			StyleSpan ratspan = (StyleSpan) s;
    			if (ratspan.getStyle() == Typeface.BOLD) { 
        			boldPortion = boldPortion + ss.subSequence(ss.getSpanStart(ratspan), ss.getSpanEnd(ratspan)).toString();

    			}
    		} 
    	}
    	return boldPortion; 
    }

    /**
     * Records the notification's package and post time in the analytics table, on a new thread per
     * call. Locking on the service serializes these writes. The helper is created on first use if
     * onStartCommand has not made one, and any error is dropped.
     */
    public void updateNotificationCount(final StatusBarNotification sbn) { 
    	new Thread() { 
    		public void run() {
    			try {
    			synchronized (NLService.this) {
    			if (mAnalyticsHelper != null) { 
    			 mAnalyticsHelper.updateNotificationsTable(sbn.getPackageName(), String.valueOf(sbn.getPostTime()));
    			} else {
    				mAnalyticsHelper = new AnalyticsDbHelper(getApplicationContext()); 
    		 			mAnalyticsHelper.updateNotificationsTable(sbn.getPackageName(), String.valueOf(sbn.getPostTime()));
    				 
    			}
    			}
        		} catch (Exception e) { 
    				
    			}
    		}
    	}.start();
    }
    
}
