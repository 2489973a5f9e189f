package com.fenverex.lockscreen;

/**
 * An action that LockScreenService.runSecure starts only after the security check passes.
 */
public abstract class SecureRunnable implements Runnable {
}
