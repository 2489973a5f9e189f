/*
 * Lays out one month as a grid of seven columns: a row of seven weekday labels, then six rows of
 * seven day cells, all kept as children in that order. The constructor and setFirstDayOfWeek
 * derive every cell date from one shared working calendar, which resetAndGetWorkingCalendar
 * rewinds to the first cell of the grid. updateUi, setSelectedDates and the decorator pass restyle
 * the existing cells without recreating them. A click on a cell is sent to the owning
 * MaterialCalendarView with the toggled checked state.
 */
package com.prolificinteractive.materialcalendarview;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.prolificinteractive.materialcalendarview.format.DayFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

@SuppressLint("ViewConstructor")
class MonthView extends ViewGroup implements View.OnClickListener {

	protected static final int DEFAULT_DAYS_IN_WEEK = 7;
	protected static final int DEFAULT_MAX_WEEKS = 6;
	protected static final int DEFAULT_MONTH_TILE_HEIGHT = 7;

	/**
	 * Label views in display order; setFirstDayOfWeek relabels them in place.
	 */
	private final ArrayList<WeekDayView> weekDayViews = new ArrayList<WeekDayView>();
	/**
	 * Always 42 cells (six weeks of seven) in date order, which is also their child order after
	 * the labels; onLayout relies on that order.
	 */
	private final ArrayList<DayView> monthDayViews = new ArrayList<DayView>();

	/**
	 * Scratch calendar shared by every grid computation; take it from resetAndGetWorkingCalendar
	 * before each use, because earlier loops leave it advanced.
	 */
	private final Calendar tempWorkingCalendar = CalendarUtils.getInstance();
	private MaterialCalendarView mcv;
	private final CalendarDay month;

	private CalendarDay minDate = null;
	private CalendarDay maxDate = null;

	/**
	 * Read by resetAndGetWorkingCalendar during construction, since field initializers run before
	 * the constructor body; changing it later through setShowOtherDates restyles cells but does
	 * not move the grid start.
	 */
	@MaterialCalendarView.ShowOtherDates
	private int showOtherDates = 4;

	private int firstDayOfWeek;
	/**
	 * Decorator and precomputed result pairs, applied in list order to every cell by
	 * invalidateDecorators.
	 */
	private final ArrayList<DecoratorResult> decoratorResults = new ArrayList<DecoratorResult>();

	private void invalidateDecorators() {

		final DayViewFacade facade = new DayViewFacade();

		for (DayView dayView : monthDayViews) {

			// One facade is reused for all cells; reset clears the previous cell's settings so
			// they do not carry over to the next day.
			facade.reset();

			for (DecoratorResult result : decoratorResults) {

				if (result.decorator.shouldDecorate(dayView.getDate())) {
					result.result.applyTo(facade);
				}
			}

			dayView.applyFacade(facade);
		}
	}

	/**
	 * Copies month into the scratch calendar and moves it back to the first grid cell. delta is
	 * the distance from the month's day of week to the configured first day; a positive delta is
	 * turned into a backward step by subtracting 7, so with first day 2 and dow 1, delta 1 becomes
	 * -6. When delta is 0 and other months are shown, a whole week of the previous month comes
	 * first (delta -7); otherwise the grid starts on that date.
	 */
	private Calendar resetAndGetWorkingCalendar() {

		month.copyTo(tempWorkingCalendar);
		tempWorkingCalendar.setFirstDayOfWeek(firstDayOfWeek);
		final int dow = CalendarUtils.getDayOfWeek(tempWorkingCalendar);

		int delta = firstDayOfWeek - dow;
		boolean goBack;
		if (MaterialCalendarView.showOtherMonths(showOtherDates)) {
			goBack = delta >= 0;
		} else {
			goBack = delta > 0;
		}
		if (goBack) {
			delta -= 7;
		}

		tempWorkingCalendar.add(Calendar.DATE, delta);

		return tempWorkingCalendar;
	}

	/**
	 * Builds all child views once; the second reset is needed because the label loop advanced the
	 * shared calendar by seven days.
	 */
	public MonthView(@NonNull MaterialCalendarView view, CalendarDay month, int firstDayOfWeek) {

		super(view.getContext());

		this.mcv = view;
		this.month = month;
		this.firstDayOfWeek = firstDayOfWeek;

		// Lets cells draw beyond their own bounds and into the padding.
		setClipChildren(false);
		setClipToPadding(false);

		// Adding day of week labels.
		Calendar dowCalendar = resetAndGetWorkingCalendar();

		for (int i = 0; i < DEFAULT_DAYS_IN_WEEK; i++) {

			// Labels take the days of week of the first grid row, so they line up with the columns
			// below.
			final WeekDayView weekDayView = new WeekDayView(getContext(), CalendarUtils.getDayOfWeek(dowCalendar));
			weekDayViews.add(weekDayView);
			addView(weekDayView);
			dowCalendar.add(Calendar.DATE, 1);
		}

		// Adding actual day numbers.
		final Calendar calendar = resetAndGetWorkingCalendar();

		for (int i = 0; i < DEFAULT_MAX_WEEKS; i++) {

			for (int j = 0; j < DEFAULT_DAYS_IN_WEEK; j++) {

				final CalendarDay day = CalendarDay.from(calendar);
				DayView dayView = new DayView(getContext(), day);
				dayView.setOnClickListener(this);
				monthDayViews.add(dayView);
				// Added after the labels, so onLayout places these from the second row down.
				addView(dayView, new LayoutParams());

				calendar.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * Recomputes the range and same-month flags for every cell; comparing month numbers alone
	 * works because 42 consecutive days span at most three adjacent months, whose numbers differ.
	 */
	private void updateUi() {

		final int thisMonth = month.getMonth();

		for (DayView dayView : monthDayViews) {

			final CalendarDay day = dayView.getDate();
			final boolean isInRange = day.isInRange(minDate, maxDate);
			final boolean isInMonth = day.getMonth() == thisMonth;

			dayView.setupSelection(showOtherDates, isInRange, isInMonth);
		}

		postInvalidate();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {

		return new LayoutParams();
	}

	/**
	 * Ignores the supplied parameters, as the XML variant ignores attributes; every child gets the
	 * cell params.
	 */
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {

		return new LayoutParams();
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {

		return new LayoutParams();
	}

	public CalendarDay getMonth() {

		return month;
	}

	/**
	 * Sends the opposite of the cell's current checked state, so a click toggles selection; the
	 * cell itself is not changed here.
	 */
	@Override
	public void onClick(final View view) {

		if (view instanceof DayView) {

			DayView dayView = (DayView) view;
			// Use the CalendarDay associated with this particular view
			mcv.onDateClicked(dayView.getDate(), !dayView.isChecked());
		}
	}

	@Override
	public void onInitializeAccessibilityEvent(@NonNull final AccessibilityEvent event) {

		super.onInitializeAccessibilityEvent(event);
		event.setClassName(MonthView.class.getName());
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(@NonNull final AccessibilityNodeInfo info) {

		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(MonthView.class.getName());
	}

	/**
	 * Places children left to right in child order and starts a new row after every seventh child
	 * (i % 7 == 6), so the labels fill the first row and each week a later one. A row advances by
	 * the height of its last child.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		int ypos = 0;
		int xpos = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {

			View child = getChildAt(i);
			int childw = child.getMeasuredWidth();
			int childh = child.getMeasuredHeight();

			child.layout(xpos, ypos, xpos + childw, ypos + childh);

			xpos += childw;

			//if the child is of the 7th cell in a week, we should reset x to 0 pixel
			if (i % 7 == 6) {
				ypos += childh;
				xpos = 0;
			}
		}
	}

	/**
	 * Accepts the given size as is and makes every child a square one seventh of the width; for
	 * width 703 each cell is 100 by 100 and 3 pixels stay unused. The height spec does not
	 * constrain children. UNSPECIFIED in either direction is rejected because cell size comes from
	 * the given width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);

		if (hMode == MeasureSpec.UNSPECIFIED || wMode == MeasureSpec.UNSPECIFIED) {
			throw new IllegalStateException("MonthView should never be left to decide it's size");
		}

		//Calculates the measure for the children
		final int itemWidth = width / DEFAULT_DAYS_IN_WEEK;
		setMeasuredDimension(width, height);

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {

			View child = getChildAt(i);
			int childwspec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
			int childhspec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
			child.measure(childwspec, childhspec);
		}
	}

	public void setDateTextAppearance(int taId) {

		for (DayView dayView : monthDayViews) {
			dayView.setTextAppearance(getContext(), taId);
		}
	}

	public void setDayFormatter(DayFormatter formatter) {

		for (DayView dayView : monthDayViews) {
			dayView.setDayFormatter(formatter);
		}
	}

	/**
	 * Replaces the whole list; null leaves it empty, so invalidateDecorators then gives every cell
	 * a reset facade.
	 */
	void setDayViewDecorators(final List decorators) {

		this.decoratorResults.clear();
		if (decorators != null) {
			this.decoratorResults.addAll(decorators);
		}

		invalidateDecorators();
	}

	/**
	 * Re-dates the existing views instead of rebuilding them: the label calendar is reset, set to
	 * firstDayOfWeek within its week and advanced one day per label, the cells are re-dated from a
	 * fresh reset, and updateUi refreshes their flags.
	 */
	public void setFirstDayOfWeek(int firstDayOfWeek) {

		this.firstDayOfWeek = firstDayOfWeek;

		Calendar dowCalendar = resetAndGetWorkingCalendar();
		dowCalendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);

		for (WeekDayView weekDayView : weekDayViews) {

			weekDayView.setDayOfWeek(dowCalendar);
			dowCalendar.add(Calendar.DATE, 1);
		}

		final Calendar calendar = resetAndGetWorkingCalendar();

		for (DayView dayView : monthDayViews) {

			dayView.setDay(CalendarDay.from(calendar));
			calendar.add(Calendar.DATE, 1);
		}

		updateUi();
	}

	public void setMaximumDate(CalendarDay maxDate) {

		this.maxDate = maxDate;
		updateUi();
	}

	public void setMinimumDate(CalendarDay minDate) {

		this.minDate = minDate;
		updateUi();
	}

	/**
	 * A null collection unchecks every cell; membership uses the collection's contains, so it
	 * depends on CalendarDay equality.
	 */
	public void setSelectedDates(Collection dates) {

		for (DayView dayView : monthDayViews) {

			CalendarDay day = dayView.getDate();
			dayView.setChecked((dates != null && dates.contains(day)));
		}

		postInvalidate();
	}

	public void setSelectionColor(int color) {

		for (DayView dayView : monthDayViews) {
			dayView.setSelectionColor(color);
		}
	}

	/**
	 * Disabling removes the listener as well as clickability, so onClick cannot fire; enabling
	 * makes this view the listener again.
	 */
	public void setSelectionEnabled(boolean enabled) {

		for (DayView dayView : monthDayViews) {

			dayView.setOnClickListener((enabled) ? this : null);
			dayView.setClickable(enabled);
		}
	}

	public void setShowOtherDates(@MaterialCalendarView.ShowOtherDates final int showOtherDates) {

		this.showOtherDates = showOtherDates;
		updateUi();
	}

	public void setWeekDayFormatter(WeekDayFormatter weekDayFormatter) {

		for (WeekDayView view : weekDayViews) {
			view.setWeekDayFormatter(weekDayFormatter);
		}
	}

	public void setWeekDayTextAppearance(int taId) {

		for (WeekDayView view : weekDayViews) {
			view.setTextAppearance(getContext(), taId);
		}
	}

	/**
	 * Returning false shows the pressed state on cells at once instead of after the delay used
	 * inside scrolling containers.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	/**
	 * Layout params for the cells of the grid.
	 */
	private static class LayoutParams extends MarginLayoutParams {

		/**
		 * Cell size is set by onMeasure, so wrap-content here only fills the required dimensions.
		 */
		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}
	}
}
