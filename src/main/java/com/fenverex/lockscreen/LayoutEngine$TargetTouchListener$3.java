package com.fenverex.lockscreen;

class LayoutEngine$TargetTouchListener$3
    implements Runnable
{

    /**
     * The settings launch is handed to the engine.
     */
    public void run()
    {
        listener.engine.launchSettings();
    }

    LayoutEngine$TargetTouchListener$3(LayoutEngine$TargetTouchListener listener)
    {
        this.listener = listener;
    }

    final LayoutEngine$TargetTouchListener listener;
}
