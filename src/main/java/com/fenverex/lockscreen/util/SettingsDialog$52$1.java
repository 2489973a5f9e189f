/*
 * Single-choice callback for the widget picker. It maps the chosen row to a widget type, stores
 * that type in the dialog's widget_positions slot for the clicked index, saves the layout and
 * redraws the layout list. When the context is the lock-screen service, it also flags that
 * service's layout engine to rerender.
 */
package com.fenverex.lockscreen.util;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ListCallbackSingleChoice;
import com.fenverex.lockscreen.LockScreenService;
import com.fenverex.lockscreen.WidgetFactory.WidgetType;
import com.fenverex.lockscreen.WidgetPlacer;

class SettingsDialog$52$1 implements ListCallbackSingleChoice
{

	SettingsDialog$52$1(SettingsDialog$52 parent)
	{
		outer = parent;
	}

	public boolean onSelection(MaterialDialog materialDialog, View itemView, int which, CharSequence text)
	{
			Log.e("SettingsDialog", "Selected: "+text);
			if (which == 0)
			{
				outer.dialog.widget_positions[outer.ind] = WidgetType.ON_DEMAND;
			}
			else
			{
				 // Row 0 is on demand, so row "which" maps to priority entry which-1; for example,
				 // row 3 picks entry 2.
				 outer.dialog.widget_positions[outer.ind] = (WidgetType) WidgetPlacer.widget_priorities_by_type.get(which-1);
			}
			outer.dialog.saveWidgetLayout();
			outer.dialog.renderLayoutManager(outer.lml_outer, outer.inflater);
			if (SettingsDialog.mContext instanceof LockScreenService)
			{
			    ((LockScreenService)SettingsDialog.mContext).layoutEngine.needs_rerender = true;
			}
			return true;
	}

	final SettingsDialog$52 outer;
}
