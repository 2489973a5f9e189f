package com.prolificinteractive.materialcalendarview;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

/**
 * Maintains a cached count of dates that will be shown from a min date to a max date.
 */
class DateRangeIndex {

	private final CalendarDay min;
	private final int count;
	private SparseArrayCompat dayCache = new SparseArrayCompat();

	/**
	 * Both ends are snapped to the first of their month, so the index counts whole months and
	 * ignores the day of month.
	 */
	public DateRangeIndex(@NonNull final CalendarDay min, @NonNull final CalendarDay max) {

		this.min = CalendarDay.from(min.getYear(), min.getMonth(), 1);

		final CalendarDay lastMonth = CalendarDay.from(max.getYear(), max.getMonth(), 1);
		// Counts both end months. For min 2015-10 and max 2016-03 the count is 6.
		this.count = indexOf(lastMonth) + 1;
	}

	public int getCount() {

		return count;
	}

	/**
	 * Get a month item. Note: month objects are cached and the same instance is returned for
	 * each subsequent call.
	 *
	 * @param index The index of the month.
	 * @return The month.
	 */
	public CalendarDay getItem(int index) {

		CalendarDay day = (CalendarDay) dayCache.get(index);
		if (day == null) {

			// Month fields run 0 to 11. For min 2015-10, index 5 gives month 15, which wraps to
			// month 3 of 2016.
			final int offsetYears = index / 12;
			final int offsetMonth = index % 12;

			int year = min.getYear() + offsetYears;
			int month = min.getMonth() + offsetMonth;

			if (month >= 12) {
				month -= 12;
				year++;
			}

			day = CalendarDay.from(year, month, 1);
			dayCache.put(index, day);
		}

		return day;
	}

	public int indexOf(CalendarDay o) {

		return (((o.getYear() - min.getYear()) * 12) + (o.getMonth() - min.getMonth()));
	}
}
