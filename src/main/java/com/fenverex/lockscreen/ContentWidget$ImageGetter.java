package com.fenverex.lockscreen;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

// Replaces inline images in the description with an empty placeholder
class ContentWidget$ImageGetter implements Html.ImageGetter {
  final ContentWidget widget;

  ContentWidget$ImageGetter(ContentWidget widget)
  {
    this.widget = widget;
  }

  /**
   * Html.fromHtml calls this once per img tag. Every image becomes a transparent drawable with 0x0
   * bounds, so it takes no space in the description.
   */
  public Drawable getDrawable(String source)
  {
    LevelListDrawable drawable = new LevelListDrawable();
    Drawable empty = this.widget.activity.getResources().getDrawable(android.R.color.transparent);
    drawable.addLevel(0, 0, empty);
    TextView description = (TextView)this.widget.activity.tempView.findViewById(R.id.Content_StoryDescription);
    description.getWidth();
    description.getHeight();
    drawable.setBounds(0, 0, 0, 0);
    return drawable;
  }
}
