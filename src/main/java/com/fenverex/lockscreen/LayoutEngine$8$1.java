package com.fenverex.lockscreen;

class LayoutEngine$8$1 implements Runnable {
	final LayoutEngine$8 callbacks;

	LayoutEngine$8$1(LayoutEngine$8 callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Runs the deferred rerender: clears the flag first, replaces all widgets, then lays out the
	 * circle with first set.
	 */
	public void run() {
		this.callbacks.engine.needs_rerender = false;
		this.callbacks.engine.activity.wp.replace_all_widgets();
		this.callbacks.engine.first = true;
		this.callbacks.engine.layout_circle();
	}
}
