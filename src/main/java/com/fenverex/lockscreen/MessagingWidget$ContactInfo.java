package com.fenverex.lockscreen;

/**
 * Plain holder: all four fields start null and nothing here sets them.
 */
public class MessagingWidget$ContactInfo {
    String chatid;
    String chatpackage;
    String email;
    String phone;
    final MessagingWidget this$0;
    
    public MessagingWidget$ContactInfo(final MessagingWidget this$0) {
        this.this$0 = this$0;
    }
}
