/*
 * When the location dialog closes by any route, resets the widget's layout decor.
 */
package com.fenverex.lockscreen;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	final LocationDialogHandler handler;
	
	DismissListener(LocationDialogHandler o){
		handler=o;
	}
	
	public void onDismiss(DialogInterface dialog){
		handler.widget.layoutEngine.decorReset();
	}
}
