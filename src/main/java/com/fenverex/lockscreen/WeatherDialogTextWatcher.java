/*
 * Watches the dialog's city field and starts a separate ResultNotifier thread, with that text, for
 * each change whose text reaches the widget's threshold length; shorter or empty text is ignored.
 */
package com.fenverex.lockscreen;

import android.text.Editable;
import android.text.TextWatcher;

class WeatherDialogTextWatcher implements TextWatcher {

	final WeatherDialogRunnable dialogRunnable;
	
	WeatherDialogTextWatcher(final WeatherDialogRunnable dialogRunnable) {
		this.dialogRunnable = dialogRunnable;
	}
	
	@Override
	public void afterTextChanged(Editable editable) {}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {
		final String value = sequence.toString();
		if(value.equals("") || value.length() < dialogRunnable.widget.THRESHOLD)
			return;
		
		new ResultNotifier(this, value).start();
	}

}
