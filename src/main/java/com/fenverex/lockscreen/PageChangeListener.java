/*
 * Callback giving the number of a newly selected page.
 */
package com.fenverex.lockscreen;

public interface PageChangeListener {
    public void onPageSelected(int newPageNumber);
}
