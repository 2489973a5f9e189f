// Stand-in for MPAndroidChart 2.x's Easing (not served): only the EasingOption names the
// animate calls take; the stand-in charts do not animate.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear,
        EaseInQuad, EaseOutQuad, EaseInOutQuad,
        EaseInCubic, EaseOutCubic, EaseInOutCubic,
        EaseInQuart, EaseOutQuart, EaseInOutQuart
    }
}
