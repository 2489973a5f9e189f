package com.fenverex.lockscreen;

/** Refreshes the clock layout periodically */
	class LayoutEngine$CountDownRunner implements Runnable{
		final LayoutEngine engine;
	
		LayoutEngine$CountDownRunner(LayoutEngine engine){
			this.engine = engine;
		}

		@Override
		public void run() {
			// Thread.sleep clears the interrupt flag when it throws. Setting the flag again in the
			// catch is what makes this condition end the loop.
			while(!Thread.currentThread().isInterrupted()){
				try{
					engine.doClockLayout();
					// renderClock runs again on every pass until clockrendered becomes true.
					if(!engine.clockrendered)
						engine.renderClock();
					
					// The refresh runs every second when seconds are shown, otherwise every 5
					// seconds.
					if(engine.useSeconds)
						Thread.sleep(1000);
					else
						Thread.sleep(5000);
				}catch(InterruptedException e){
					Thread.currentThread().interrupt();
				}
				catch(Exception e){
					Log.e(engine.TAG, "Exception caught in CountDownRunner: "+e.getMessage());
				}
			}
		}
	}
