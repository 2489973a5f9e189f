package com.fenverex.lockscreen;

class LayoutEngine$TargetTouchListener$2
    implements Runnable
{

    /**
     * The camera launch is handed to the engine.
     */
    public void run()
    {
        listener.engine.launchCamera();
    }

    LayoutEngine$TargetTouchListener$2(LayoutEngine$TargetTouchListener listener)
    {
        this.listener = listener;
    }

    final LayoutEngine$TargetTouchListener listener;
}
