/*
 * Shows a ColorPickerView set to the initial color inside an AlertDialog. OK reports the picker's
 * current color to the listener. The neutral button calls SettingsDialog.setDefaultColor without
 * notifying the listener, and Cancel just closes the dialog.
 */
package com.fenverex.lockscreen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import com.fenverex.lockscreen.util.SettingsDialog;

public class ColorPickerDialog extends AlertDialog
{	
	public interface OnColorSelectedListener
	{
		public void onColorSelected(int color);
	}

	final OnColorSelectedListener onColorSelectedListener;
	ColorPickerView colorPickerView;
	
	/**
	 * One listener serves all three buttons and switches on the button id. AlertDialog closes
	 * itself after a button click, so the positive branch only needs to report the color.
	 */
	private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					int color = colorPickerView.getColor();
					onColorSelectedListener.onColorSelected(color);
					break;

				case DialogInterface.BUTTON_NEUTRAL: // default color
					// The default is applied through SettingsDialog's static method, so
					// onColorSelected is not called for this button.
					SettingsDialog.setDefaultColor();
					dialog.dismiss();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
			}
		}
	};
	
	public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener onColorSelectedListener)
	{
		super(context);
		this.onColorSelectedListener = onColorSelectedListener;

		RelativeLayout layout = new RelativeLayout(context);
		// The picker fills the layout and is centered in it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT
		);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		colorPickerView = new ColorPickerView(context);
		colorPickerView.setColor(initialColor);
		
		layout.addView(colorPickerView, params);
		
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), onClickListener);
		setButton(BUTTON_NEGATIVE,  context.getString(android.R.string.cancel), onClickListener);
		setButton(BUTTON_NEUTRAL,  context.getString(R.string.default_color), onClickListener);
		setView(layout);
	}
}
