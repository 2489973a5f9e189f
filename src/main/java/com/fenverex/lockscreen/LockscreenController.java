package com.fenverex.lockscreen;

/**
 * The host of the lock screen, asked to refresh it after the unlock keypad is closed.
 */
public interface LockscreenController
{
	public void update();
}
