/*
 * Fades the engine's clock out over 150 ms, only when fully opaque.
 */
package com.fenverex.lockscreen;

class LayoutEngine$5 implements Runnable {
	final LayoutEngine engine;

	LayoutEngine$5(LayoutEngine engine) {
		this.engine = engine;
	}

	public void run() {
		if (this.engine.clock.getAlpha() == 1.0F) {
			this.engine.clock.animate().setDuration(150L).alpha(0.0F);
		}
	}
}
