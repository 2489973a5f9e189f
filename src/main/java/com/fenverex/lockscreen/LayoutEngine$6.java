/*
 * Click handler that dismisses the selected widget by calling dismissView(false) on its sdtl
 * listener, for either of the two swipe-dismiss listener types.
 */
package com.fenverex.lockscreen;

import android.view.View;

class LayoutEngine$6 implements View.OnClickListener {
	final LayoutEngine engine;
	final LockscreenWidget selected;

	LayoutEngine$6(LayoutEngine engine, LockscreenWidget selected) {
		this.engine = engine;
		this.selected = selected;
	}

	public void onClick(View view) {
		// If sdtl is null or neither type, both checks fail and the click does nothing.
		if ((this.selected.sdtl instanceof MainSwipeDismissTouchListener)) {
			((MainSwipeDismissTouchListener) this.selected.sdtl).dismissView(false);
		}
		if ((this.selected.sdtl instanceof PagingSwipeDismissTouchListener)) {
			((PagingSwipeDismissTouchListener) this.selected.sdtl).dismissView(false);
		}
	}
}
