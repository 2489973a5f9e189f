/*
 * An Animation type that its users can halt early through stop.
 */
package com.fenverex.lockscreen;

import android.view.animation.Animation;

public abstract class StoppableAnimation extends Animation {
    public abstract void stop();
}
