package com.fenverex.lockscreen;

/**
 * Runs notifyResult off the UI thread. Any exception is reported and ends the thread.
 */
class ResultNotifier extends Thread {
	
	final WeatherDialogTextWatcher watcher;
	final String value;
	
	ResultNotifier(final WeatherDialogTextWatcher watcher, final String value) {
		this.watcher = watcher;
		this.value = value;
	}

	@Override
	public void run() {
		try{
			watcher.dialogRunnable.widget.notifyResult(value);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
