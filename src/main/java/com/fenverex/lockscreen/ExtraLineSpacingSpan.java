/*
 * Adds a fixed number of pixels below each line the span covers by growing the font metrics'
 * descent and bottom during layout.
 */
package com.fenverex.lockscreen;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

class ExtraLineSpacingSpan implements LineHeightSpan {
	private final int height;

	ExtraLineSpacingSpan(int height) {
		this.height = height;
	}

	@Override
	public void chooseHeight(CharSequence text, int start, int end,
			int spanstartv, int v, Paint.FontMetricsInt fm) {
		fm.bottom += height;
		fm.descent += height;
	}
}
