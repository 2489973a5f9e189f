package com.fenverex.lockscreen;

/** Dismisses the lock screen after a target touch */
	class LayoutEngine$TargetTouchListener$4 implements Runnable {	
		final LayoutEngine$TargetTouchListener listener;
		
		LayoutEngine$TargetTouchListener$4(LayoutEngine$TargetTouchListener listener){
			this.listener = listener;
		}
		
		public void run() {
			Log.e(listener.engine.TAG, "runSecure called");
			// The unlock count is updated only on the first run. Any failure is ignored, and the
			// listener is still marked as dismissed.
			if(!listener.dismissed){
				try {
					listener.engine.activity.getDatabaseHandle().updateUnlockEventCount();
				} catch (Exception e) {
				}
			}
			
			listener.dismissed = true;
			// Configuration mode is cancelled and switched off before the lock screen closes.
			if(Util.isWidgetConfigurationModeEnabled()){
				listener.engine.selectCancelButton();
				Util.setWidgetConfigurationMode(false);
			}
			listener.engine.closeLockScreen();
			
			listener.engine.activity.mController.updateAppLaunchCount();
			
			System.currentTimeMillis();
		}
	}
