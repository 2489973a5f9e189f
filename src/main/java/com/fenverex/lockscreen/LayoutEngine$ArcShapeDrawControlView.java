package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Draws the context-menu ring around a widget. It places up to four option items and pulsing arrow
 * hints on that ring.
 */
public class LayoutEngine$ArcShapeDrawControlView extends View {
	/**
	 * Sweep limit just below a full turn, applied in drawArcSegment and onDraw.
	 */
	private static final float CIRCLE_LIMIT = 359.9999F;
	public boolean animatingIn = true;
	public boolean animatingOut = false;
	Animation anim;
	int diameter;
	int distanceFromWidgetWall;
	final LayoutEngine engine;
	RelativeLayout.LayoutParams lp;
	float mCurrAngle;
	float mInitAngle;
	RelativeLayout.LayoutParams new_lp;
	/**
	 * Flag 1 is Paint.ANTI_ALIAS_FLAG.
	 */
	Paint p = new Paint(1);
	ViewGroup view_holder;
	private float widgetRadius;

	public LayoutEngine$ArcShapeDrawControlView(LayoutEngine engine, Context context) {
		super(context);
		this.engine = engine;
	}

	public LayoutEngine$ArcShapeDrawControlView(LayoutEngine engine, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.engine = engine;
	}

	public LayoutEngine$ArcShapeDrawControlView(LayoutEngine engine, Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.engine = engine;
	}

	/**
	 * Does nothing while animatingOut is set. Otherwise it inflates a ring holder near (x, y),
	 * starts the arc sweep and lays out the options and arrows.
	 */
	public void animateIn(int x, int y, LockscreenWidget widget,
			int startAngle, int sweepAngle, long duration) {
		if (!this.animatingOut) {
			this.distanceFromWidgetWall = ((int) Util.convertDpToPixel(50.0F, this.engine.activity));
			// Widgets larger than MEDIUM_SIZE get a 20 dp gap between their edge and the ring
			// instead of 50 dp.
			if (widget.getSize() > widget.MEDIUM_SIZE) {
				this.distanceFromWidgetWall = ((int) Util.convertDpToPixel(20.0F, this.engine.activity));
			}
			int itemSize = (int) Util.convertDpToPixel(40.0F, this.engine.activity);
			// 8 is View.GONE; the view stays hidden until the holder's layout params are set.
			setVisibility(8);
			this.animatingIn = true;
			this.view_holder = ((ViewGroup) LayoutInflater.from(this.engine.activity).inflate(R.layout.circles_widget_ring, null));
			this.view_holder.setClipChildren(false);
			ViewParent parent = getParent();
			Log.e(this.engine.TAG, "parent object - " + parent);
			Log.e(this.engine.TAG, "arcDraw view - " + this);
			((ViewGroup) this.view_holder.findViewById(R.id.inner_wrap)).addView(this);
			// Added at index 1, then brought to the front so it draws above the widgets.
			this.engine.mCirclesRootLayout.addView(this.view_holder, 1);
			this.view_holder.bringToFront();
			this.lp = ((RelativeLayout.LayoutParams) widget.widget_view.getLayoutParams());
			this.new_lp = ((RelativeLayout.LayoutParams) this.view_holder.getLayoutParams());
			// Example: with a 100 px gap and x = 500, leftMargin is 200.
			this.new_lp.leftMargin = (x - this.distanceFromWidgetWall * 3);
			this.new_lp.topMargin = (y - this.distanceFromWidgetWall * 3);
			this.new_lp.rightMargin = (-this.new_lp.leftMargin);
			this.new_lp.bottomMargin = (-this.new_lp.topMargin);
			Log.e(this.engine.TAG, "animating IN");
			Log.e(this.engine.TAG, "CAL LAYOUT PARAMS: " + this.lp.leftMargin + " " + this.lp.topMargin);
			Log.e(this.engine.TAG, "NEW LAYOUT PARAMS: " + this.new_lp.leftMargin + " " + this.new_lp.topMargin);
			Log.e(this.engine.TAG, "WIDGET SIZE: " + widget.getSize());
			Log.e(this.engine.TAG, "widget center: " + widget.widget_view.getX() + " x " + widget.widget_view.getY());
			this.view_holder.setLayoutParams(this.new_lp);
			setVisibility(0);
			// Integer division happens before the conversion to float, so a width of 301 gives a
			// radius of 150.
			this.widgetRadius = (widget.widget_view.getWidth() / 2);
			// Example: radius 150, gap 100 and item 80 give 300 + 200 - 80 = 420.
			this.diameter = Math.round(2.0F * this.widgetRadius + 2 * this.distanceFromWidgetWall - itemSize);
			// Stored on the widget so animateOut can cancel it or play it in reverse.
			widget.contextMenuDrawing.anim = new LayoutEngine$ArcShapeDrawControlView$DrawArcShape(this, startAngle, sweepAngle, duration);
			startAnimation(widget.contextMenuDrawing.anim);
			int optionCount = widget.getNumberContextMenuOptions();
			final ViewGroup innerWrap = (ViewGroup) this.view_holder.findViewById(R.id.inner_wrap);
			innerWrap.setClipChildren(false);
			FrameLayout optionsLayout = new FrameLayout(this.engine.activity);
			optionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			optionsLayout.setClipChildren(false);
			innerWrap.addView(optionsLayout);
			final ArrayList arrows = new ArrayList();
			// Up to four slots around the widget, each with an optional item and a pulsing arrow hint
			for (int index = 0; index < 4; index++) {
				View option = null;
				// Slots at or beyond the option count get no item, but still get an arrow when the
				// widget has an interstitial.
				if (index < optionCount) {
					option = widget.getContextMenuOption(index);
				}
				// Example: 150 + 100 - 40 = 210 px from the centre to each item.
				int itemRadius = (int) (this.widgetRadius + this.distanceFromWidgetWall - itemSize / 2);
				if (option != null) {
					if (widget.isContextLongClickable()) {
						Log.e(this.engine.TAG, "Setting onLongClickListener for widget " + widget.getClass().getName());
						option.setOnLongClickListener(new LayoutEngine$ArcShapeDrawControlView$2(this, index, widget));
					}
					option.setOnClickListener(new LayoutEngine$ArcShapeDrawControlView$3(this, index, widget));
					optionsLayout.addView(option);
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
					// getContextMenuPosition is a fraction of a turn. For example, 0.25 gives x =
					// 0 and y = itemRadius, which points down on screen.
					int itemX = (int) (itemRadius * Math.cos(6.283185307179586 * widget.getContextMenuPosition(index)));
					int itemY = (int) (itemRadius * Math.sin(6.283185307179586 * widget.getContextMenuPosition(index)));
					Log.e(this.engine.TAG, "contextItemPos Local:  " + itemX + ", " + itemY);
					Log.e(this.engine.TAG, "translated by :  " + itemRadius);
					// Converts from ring-centred coordinates to the frame's top-left origin.
					int left = itemX + (2 * this.distanceFromWidgetWall + itemRadius);
					int top = itemY + (2 * this.distanceFromWidgetWall + itemRadius);
					params.leftMargin = left;
					params.topMargin = top;
					params.rightMargin = (-params.leftMargin);
					params.bottomMargin = (-params.topMargin);
					option.setLayoutParams(params);
				}
				// Widgets with skip_touch_up get no arrow hints.
				if (!widget.skip_touch_up) {
					int arrowIndex = index;
					// With two options and no interstitial, the second arrow uses standard slot 2
					// instead of 1.
					if ((optionCount == 2) && (index == 1) && (!widget.has_interstitial)) {
						arrowIndex = 2;
					}
					if ((widget.has_interstitial) || (option != null)) {
						ImageView arrow = new ImageView(this.engine.activity);
						if (arrowIndex == 2) {
							arrow.setImageResource(2130837704);
							innerWrap.addView(arrow);
						} else if (arrowIndex == 3) {
							arrow.setImageResource(2130837706);
							innerWrap.addView(arrow);
						} else if (arrowIndex == 1) {
							arrow.setImageResource(2130837703);
							innerWrap.addView(arrow);
						} else if (arrowIndex == 0) {
							arrow.setImageResource(2130837705);
							innerWrap.addView(arrow);
						}
						FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams((int) Util.convertDpToPixel(40.0F, this.engine.activity), (int) Util.convertDpToPixel(40.0F, this.engine.activity));
						// Arrows sit 40 dp outside the items, at the standard slot position rather
						// than the widget's own item position.
						int arrowX = (int) ((itemRadius + Util.convertDpToPixel(40.0F, this.engine.activity)) * Math.cos(6.283185307179586 * widget.getStandardContextMenuPosition(arrowIndex)));
						int arrowY = (int) ((itemRadius + Util.convertDpToPixel(40.0F, this.engine.activity)) * Math.sin(6.283185307179586 * widget.getStandardContextMenuPosition(arrowIndex)));
						int arrowLeft = arrowX + (2 * this.distanceFromWidgetWall + itemRadius);
						int arrowTop = arrowY + (itemRadius + 2 * this.distanceFromWidgetWall);
						arrowParams.leftMargin = arrowLeft;
						arrowParams.topMargin = arrowTop;
						arrowParams.rightMargin = (-arrowParams.leftMargin);
						arrowParams.bottomMargin = (-arrowParams.topMargin);
						arrow.setLayoutParams(arrowParams);
						arrows.add(arrow);
					}
				}
				if (option != null) {
					// animateOut reads this list by option index.
					this.engine.context_options.add(option);
				}
			}
			// Arrow pulsing starts 500 ms after the menu opens.
			new Handler().postDelayed(new LayoutEngine$ArcShapeDrawControlView$4(this, arrows), 500L);
			// A zero duration shows the options at once. Otherwise they grow from quarter scale,
			// rotate in from 90 degrees and fade in over 150 ms, pivoting three gaps past the
			// widget radius.
			if (duration == 0L) {
				optionsLayout.setAlpha(1.0F);
			} else {
				optionsLayout.setAlpha(0.0F);
				optionsLayout.setScaleX(0.25F);
				optionsLayout.setScaleY(0.25F);
				optionsLayout.setRotation(90.0F);
				optionsLayout.setPivotX(this.widgetRadius + 3 * this.distanceFromWidgetWall);
				optionsLayout.setPivotY(this.widgetRadius + 3 * this.distanceFromWidgetWall);
				optionsLayout.animate().setDuration(150L).rotation(0.0F).alpha(1.0F).scaleX(1.0F).scaleY(1.0F).start();
			}
		}
	}

	/**
	 * Cancels the arc sweep. When context_animated is false, the ring is removed at once;
	 * otherwise the stored sweep replays backwards over 200 ms while options fade out, and
	 * listener $5 removes the ring at the end.
	 */
	public void animateOut(LockscreenWidget widget) {
		this.animatingIn = false;
		if (widget.contextMenuDrawing.anim != null) {
			widget.contextMenuDrawing.anim.cancel();
		}
		Log.e(this.engine.TAG, "animating OUT");
		getParent();
		this.animatingOut = false;
		if (!this.animatingOut) {
			Log.e(this.engine.TAG, "Attempting to animate out");
			if (!this.engine.context_animated) {
				this.engine.mCirclesRootLayout.removeView(this.view_holder);
				this.engine.context_options.clear();
				this.animatingOut = false;
			} else {
				widget.contextMenuDrawing.anim.setDuration(200L);
				widget.contextMenuDrawing.anim.setInterpolator(new LayoutEngine$ArcShapeDrawControlView$ReverseInterpolator(this));
				// Each option fades over 100 ms, offset by its index. For example, three options
				// start at 0, 50 and 100 ms.
				for (int i = widget.getNumberContextMenuOptions() - 1; i >= 0; i--) {
					// Skips indices that the option list does not hold.
					if (this.engine.context_options.size() > i) {
						View option = (View) this.engine.context_options.get(i);
						if (!this.engine.context_animated) {
							option.setVisibility(4);
						} else {
							AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
							fadeOut.setDuration(100L);
							// Fill-after keeps each faded option invisible until the holder is
							// removed.
							fadeOut.setFillAfter(true);
							fadeOut.setStartOffset(i * 50);
							option.startAnimation(fadeOut);
						}
					}
				}
				widget.contextMenuDrawing.anim.setAnimationListener(new LayoutEngine$ArcShapeDrawControlView$5(this));
				startAnimation(widget.contextMenuDrawing.anim);
			}
		}
	}

	/**
	 * Toggles the arrow between opaque at full size and transparent at half size over 1 s. The end
	 * listener calls back here, so this loops until the arrow is detached or engine.context is
	 * false.
	 */
	public void dopulse(ImageView arrow) {
		if ((arrow.getParent() != null) && (this.engine.context)) {
			float targetAlpha = 0.0F;
			if (arrow.getAlpha() == 0.0F) {
				targetAlpha = 1.0F;
			}
			float targetScale = 1.0F;
			if (arrow.getScaleX() != 0.5F) {
				targetScale = 0.5F;
			}
			arrow.animate().scaleX(targetScale).scaleY(targetScale).alpha(targetAlpha).setDuration(1000L).setListener(new LayoutEngine$ArcShapeDrawControlView$1(this, arrow));
		}
	}

	/**
	 * Builds a band between two radii: a radial line out at the start angle, the outer arc, a
	 * radial line back in, then the inner arc in reverse. Angles are in degrees. A null paint
	 * skips that pass.
	 */
	public void drawArcSegment(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius, float startAngle, float arcAngle, Paint p, Paint p_dash) {
		// Clamped to just under a full turn in either direction.
		if (arcAngle > 359.9999F) {
			arcAngle = 359.9999F;
		}
		if (arcAngle < -359.9999F) {
			arcAngle = -359.9999F;
		}
		RectF outerRect = new RectF(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
		RectF innerRect = new RectF(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
		Path path = new Path();
		double startRadians = Math.toRadians(startAngle);
		path.moveTo((float) (cx + innerRadius * Math.cos(startRadians)), (float) (cy + innerRadius * Math.sin(startRadians)));
		path.lineTo((float) (cx + outerRadius * Math.cos(startRadians)), (float) (cy + outerRadius * Math.sin(startRadians)));
		path.arcTo(outerRect, startAngle, arcAngle);
		double endRadians = Math.toRadians(startAngle + arcAngle);
		path.lineTo((float) (cx + innerRadius * Math.cos(endRadians)), (float) (cy + innerRadius * Math.sin(endRadians)));
		path.arcTo(innerRect, startAngle + arcAngle, -arcAngle);
		if (p != null) {
			canvas.drawPath(path, p);
		}
		if (p_dash != null) {
			canvas.drawPath(path, p_dash);
		}
	}

	protected void onDraw(Canvas canvas) {
		if (this.animatingIn) {
			this.p.setColor(Color.WHITE);
		} else {
			this.p.setColor(Color.WHITE);
		}
		// 3 dp stroke with butt caps, outline only.
		this.p.setStrokeWidth(Util.convertDpToPixel(3.0F, this.engine.activity));
		this.p.setAntiAlias(true);
		this.p.setStrokeCap(Paint.Cap.BUTT);
		this.p.setStyle(Paint.Style.STROKE);
		// Only the upper limit is clamped here; drawArcSegment also clamps negative sweeps.
		if (this.mCurrAngle > 359.9999F) {
			this.mCurrAngle = 359.9999F;
		}
		// Both centre coordinates are half the diameter plus two gaps plus 20 dp. Inner and outer
		// radius are equal, so the band collapses to one arc stroked with p.
		drawArcSegment(canvas,
				this.diameter / 2 + 2 * this.distanceFromWidgetWall + Util.convertDpToPixel(20.0F, this.engine.activity),
				this.diameter / 2 + 2 * this.distanceFromWidgetWall + Util.convertDpToPixel(20.0F, this.engine.activity),
				this.diameter / 2 + Util.convertDpToPixel(3.0F, this.engine.activity),
				this.diameter / 2 + Util.convertDpToPixel(3.0F, this.engine.activity), this.mInitAngle + 0.0010F, this.mCurrAngle, null, this.p);
	}
}
