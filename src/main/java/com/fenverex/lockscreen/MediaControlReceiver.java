/*
 * Forwards the media key code in a broadcast's long "key" extra to NLService.sendKeyEvent, cast to
 * int; a missing extra yields -1 and is ignored.
 */
package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaControlReceiver extends BroadcastReceiver {
    final NLService service;

    MediaControlReceiver(NLService ntps) {
    	service = ntps;
    }
    
      @Override
      public void onReceive(Context context, Intent intent) {

    	int pos = (int) intent.getLongExtra("key", -1); 
    	
    	if (pos != -1) { 
    		service.sendKeyEvent(pos);
    	}

      }
}
