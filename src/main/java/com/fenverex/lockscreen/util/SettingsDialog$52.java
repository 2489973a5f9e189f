/*
 * Click listener for one widget slot in the layout list. It reloads the saved widget layout and
 * then, unless the host activity is finishing or destroyed, shows a single-choice list of widget
 * names with the slot's current type preselected. The nested callback handles the chosen row and
 * reads ind, lml_outer and inflater from this object.
 */
package com.fenverex.lockscreen.util;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fenverex.lockscreen.R;
import com.fenverex.lockscreen.WidgetFactory.WidgetType;
import com.fenverex.lockscreen.WidgetPlacer;

class SettingsDialog$52 implements View.OnClickListener
{

	SettingsDialog$52(SettingsDialog parent, WidgetType widgettype, int index, String names[], ViewGroup viewgroup, LayoutInflater layoutinflater)
	{
		dialog = parent;
		wt = widgettype;
		ind = index;
		name_list = names;
		lml_outer = viewgroup;
		inflater = layoutinflater;
		// Entry 0 is "on demand", so widget types are shifted by one
		selected = WidgetPlacer.widget_priorities_by_type.indexOf(wt)+1;
	}

	public void onClick(View v)
	{
		Log.e("SettingsDialog", (new StringBuilder()).append("Clicked on number ").append(ind).toString());
		dialog.loadWidgetLayout();
		// No dialog is built for an activity that is finishing or already destroyed; the click
		// only reloads the layout.
		if (dialog.getActivity().isFinishing() || dialog.getActivity().isDestroyed())
		{
			return;
		}
		(new MaterialDialog.Builder(dialog.getActivity())).title(R.string.widget_assignment).content(R.string.widget_assignment_content).positiveText(R.string.ok).negativeText(R.string.cancel).items(name_list).itemsCallbackSingleChoice(selected, new SettingsDialog$52$1(this)).show();
	}

	final SettingsDialog dialog;
	private final WidgetType wt;
	final int ind;
	final String name_list[];
	final ViewGroup lml_outer;
	final LayoutInflater inflater;
	/**
	 * The preselected row. A type missing from the priority list makes indexOf return -1, so row 0
	 * (on demand) is preselected.
	 */
	private int selected;
}
