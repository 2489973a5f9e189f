package com.fenverex.lockscreen;

import java.io.Serializable;
import java.util.Date;

/**
 * One message parsed out of a messaging notification by DataManager.parseNotification. Lists of
 * these are written to the "recentsFor<Name>" files, so the class is Serializable with a fixed
 * serialVersionUID: changing it makes the stored recents unreadable.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 4378212270591643021L;

    /**
     * Every message the messaging widget shows lives in one stack: the widget is a singleton and
     * DataManager pins a single stack to it, so all messages share this key.
     */
    static final String GROUP_KEY = "messaging";

    public String sender;
    public String subject;
    public String msgtext;
    public Date timestamp;
    /**
     * The notification the message came from. Swapped onto the stored copy when the same message
     * arrives again, so it is left out of equals.
     */
    public NotificationItem source_ni;
    public boolean seen = false;
    public boolean dismissed = false;
    public boolean processed = false;
    public Date eventDate;
    public String todoDesc;
    public String eventDesc;

    public Message() {
    }

    /**
     * Key of the message stack in DataManager.messageStackMap.
     */
    public String getGroupByKey() {
        return GROUP_KEY;
    }

    /**
     * Two messages are the same when sender and subject match, the same pair DataManager keys
     * messagesProcessed and messagesSeen with. Timestamp, flags and source_ni are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message other = (Message) o;
        return same(sender, other.sender) && same(subject, other.subject);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = sender == null ? 0 : sender.hashCode();
        return 31 * h + (subject == null ? 0 : subject.hashCode());
    }
}
