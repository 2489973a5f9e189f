/*
 * List adapter for a MaterialDialog built on ArrayAdapter rows of MaterialSimpleListItem. Rows
 * come from md_simple_list_item with the text in android.R.id.title, and the dialog hands itself
 * in through setDialog. Only after that does getView apply each item's icon, padding and tint and
 * the builder's item color and regular font; before it, rows show only the base adapter's text.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;

public class AppListAdapter extends ArrayAdapter<MaterialSimpleListItem> implements MDAdapter {

  private MaterialDialog dialog;

  public AppListAdapter(Context context) {
      super(context, R.layout.md_simple_list_item, android.R.id.title);
  }

  @Override
  public long getItemId(int position) {
      // The id is the row position.
      return position;
  }

  @Override
  public boolean hasStableIds() {
      return true;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      View view = super.getView(position, convertView, parent);
      // Without a dialog the row keeps only what ArrayAdapter set, the item's toString in the
      // title.
      if (dialog != null) {
          MaterialSimpleListItem item = getItem(position);

          ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
          if (item.getIcon() != null) {
              icon.setVisibility(View.VISIBLE);
              icon.setImageDrawable(item.getIcon());
              icon.setPadding(item.getIconPadding(), item.getIconPadding(), item.getIconPadding(), item.getIconPadding());
              // The icon view must have a background drawable; it is tinted with the item's color.
              icon.getBackground().setColorFilter(item.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
          } else {
              icon.setVisibility(View.GONE);
          }

          TextView title = (TextView) view.findViewById(android.R.id.title);
          title.setTextColor(dialog.getBuilder().getItemColor());
          title.setText(item.getContent());

          dialog.setTypeface(title, dialog.getBuilder().getRegularFont());
      }
      return view;
  }

  @Override
  public void setDialog(MaterialDialog dialog) {
      this.dialog = dialog;
  }
}
