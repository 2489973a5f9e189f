package com.fenverex.lockscreen;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Refreshes the messaging widget from the owner's total, message list and pending names. It
 * changes views, so it has to run on the UI thread.
 */
class MessagingWidget$3 implements Runnable {
    final MessagingWidget this$0;
    
    MessagingWidget$3(final MessagingWidget this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void run() {
        Log.e("MessagingWidget","Formatting messaging widget info: total== "+this.this$0.total);
        final long currentTimeMillis = System.currentTimeMillis();
        Log.e("MessagingWidget","Start time: "+currentTimeMillis);
        final TextView textView = (TextView)this.this$0.widget_view.findViewById(com.fenverex.lockscreen.R.id.m_text);
        final TextView textView2 = (TextView)this.this$0.widget_view.findViewById(com.fenverex.lockscreen.R.id.m_sender);
        // The source icon is shown only when all messages come from one package or there is
        // exactly one message. Each non-dismissed message overwrites it, so the last one wins. A
        // failed icon lookup keeps the previous image.
        if (this.this$0.m != null && this.this$0.m.messages != null && (this.this$0.getMessagePackages().size() == 1 || this.this$0.total == 1)) {
            for (final Message message : (ArrayList<Message>) this.this$0.m.messages) {
                if (!message.dismissed) {
                    try {
                        final Drawable applicationIcon = this.this$0.activity.getPackageManager().getApplicationIcon(message.source_ni.package_name);
                        ((ImageView)this.this$0.widget_view.findViewById(R.id.source_icon)).setImageDrawable(applicationIcon);
                    }
                    catch (Exception ex) {}
                }
            }
        }
        else {
            ((ImageView)this.this$0.widget_view.findViewById(R.id.source_icon)).setImageResource(0);
        }
        // An empty message list forces the count to zero even if total still holds an older value.
        if (this.this$0.m != null && this.this$0.m.messages.isEmpty()) {
            this.this$0.total = 0;
        }
        // With a zero count, the avatar and count text are hidden and the placeholder is shown;
        // otherwise it is the reverse. Visibility 4 is INVISIBLE, so the views keep their layout
        // space.
        if (this.this$0.total == 0) {
            final CircularImageView circularImageView = (CircularImageView)this.this$0.widget_view.findViewById(R.id.circ_back_image);
            ((ImageView)circularImageView).setImageResource(0);
            circularImageView.setVisibility(4);
            circularImageView.setAlpha(0.0f);
            circularImageView.invalidate();
            textView.setVisibility(4);
            ((ImageView)this.this$0.widget_view.findViewById(R.id.circ_back_null)).setVisibility(0);
        }
        else {
            final CircularImageView circularImageView2 = (CircularImageView)this.this$0.widget_view.findViewById(R.id.circ_back_image);
            circularImageView2.setVisibility(0);
            circularImageView2.setAlpha(1.0f);
            circularImageView2.invalidate();
            textView.setVisibility(0);
            ((ImageView)this.this$0.widget_view.findViewById(R.id.circ_back_null)).setVisibility(4);
        }
        textView.setText(this.this$0.total+"");
        if (this.this$0.total == 0) {
            textView.setVisibility(4);
        }
        // Re-renders only when the names differ as sets. Equal size plus containsAll both ways
        // means a reorder alone does not redraw.
        if (this.this$0.names_rendered == null || this.this$0.names_to_render.size() != this.this$0.names_rendered.size() || !this.this$0.names_to_render.containsAll(this.this$0.names_rendered) || !this.this$0.names_rendered.containsAll(this.this$0.names_to_render)) {
	    Log.e(MessagingWidget.TAG, "render_from_bitmap_list called");
            this.this$0.render_from_bitmap_list(this.this$0.total, this.this$0.bitmaps_to_render, this.this$0.names_to_render, this.this$0.widget_view);
            // The rendered fields keep the same list objects, not copies.
            this.this$0.bitmaps_rendered = this.this$0.bitmaps_to_render;
            this.this$0.names_rendered = this.this$0.names_to_render;
        }
        final long currentTimeMillis2 = System.currentTimeMillis();
        Log.e("MessagingWidget","End time: "+currentTimeMillis2);
        Log.e("MessagingWidget","Total: "+(currentTimeMillis2-currentTimeMillis));
        // A non-empty outText makes the sender line pulse 0.5→1→0.5 every 2 s, forever (-1 is
        // infinite, 1 is restart). The old animator is cancelled first, so two never run at once.
        if (!this.this$0.outText.equals("")) {
            if (this.this$0.va != null) {
                this.this$0.va.cancel();
            }
            (this.this$0.va = ValueAnimator.ofFloat(new float[] { 0.5f, 1.0f, 0.5f })).setRepeatCount(-1);
            this.this$0.va.setRepeatMode(1);
            this.this$0.va.setDuration(2000L);
            this.this$0.va.addUpdateListener((ValueAnimator.AnimatorUpdateListener)new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                    textView2.setAlpha((float)valueAnimator.getAnimatedValue());
                }
            });
            this.this$0.va.start();
        }
        else if (this.this$0.va != null) {
            this.this$0.va.cancel();
        }
    }
}
