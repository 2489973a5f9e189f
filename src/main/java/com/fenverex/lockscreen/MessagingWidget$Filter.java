package com.fenverex.lockscreen;

import java.io.File;
import java.io.FilenameFilter;

public class MessagingWidget$Filter implements FilenameFilter {
    String name;
    final MessagingWidget this$0;
    
    public MessagingWidget$Filter(final MessagingWidget this$0, final String name) {
        this.this$0 = this$0;
        this.name = name;
    }
    
    /**
     * Case-insensitive substring match on the file name; the directory is ignored. A null name
     * throws when accept runs.
     */
    @Override
    public boolean accept(final File file, final String s) {
        return s.toLowerCase().contains(this.name.toLowerCase());
    }
}
