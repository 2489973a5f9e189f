/*
 * Marks calendar days from a given set with a colored dot. The calendar asks shouldDecorate for
 * each day and calls decorate only for the days that match.
 */
package com.fenverex.lockscreen;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class CalendarEventDecorator implements DayViewDecorator {

    private int color;
    private HashSet dates;

    public CalendarEventDecorator(int color, Collection dates) {
        this.color = color;
        // The copy keeps later changes to the caller's collection out of the set. Lookups then
        // depend on CalendarDay equality and hashing.
        this.dates = new HashSet(dates);
    }


    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(10, color));

    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

}
