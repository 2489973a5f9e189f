package com.fenverex.lockscreen;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

// Lets links inside the description be tapped
public class ContentWidget$LinkMovementMethodOverride
  implements View.OnTouchListener
{
  final ContentWidget holder;

  public ContentWidget$LinkMovementMethodOverride(ContentWidget holder)
  {
    this.holder = holder;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    TextView textView = (TextView)view;
    CharSequence text = textView.getText();
    if ((text instanceof Spanned))
    {
      Spanned spanned = (Spanned)text;
      int action = event.getAction();
      if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN))
      {
        int x = (int)event.getX();
        int y = (int)event.getY();
        // Converts the touch point to layout coordinates by removing padding and adding scroll,
        // then finds the character offset under it.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();
        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = (ClickableSpan[])spanned.getSpans(offset, offset, ClickableSpan.class);
        // A DOWN over a link is consumed too, and the click fires only on UP. Touches off links
        // return false, and the TextView handles them as usual.
        if (links.length != 0)
        {
          if (action == MotionEvent.ACTION_UP)
            links[0].onClick(textView);
          return true;
        }
      }
    }
    return false;
  }
}
