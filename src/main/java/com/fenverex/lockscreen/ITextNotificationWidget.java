package com.fenverex.lockscreen;

/**
 * A widget whose open panel can answer the message it shows.
 */
public interface ITextNotificationWidget {
    public boolean canReply();
}
