/*
 * Keeps lifetime event counters in a TinyDB store, each under its own fixed key. Every update
 * reads the stored count, which defaults to 0, adds one and writes it back. Each getter reads the
 * same key with the same default.
 */
package com.fenverex.lockscreen;

import android.content.Context;

public class UsageStats {

    private Context mContext;
    private TinyDB mDb;

    //DB keys
    private static final String UNLOCK_EVENTS = "track_unlock_events";
    private static final String STORIES_READ_COUNT = "track_stories_readcount";
    private static final String INCOMING_MESSAGE_COUNT = "track_incoming_message_usage";
    private static final String MESSAGING_USAGE = "track_messaging_usage";

    public UsageStats(Context context){
        mContext = context;
        mDb = new TinyDB(mContext);
    }

    /**
     * The first call writes 1, since a missing key reads as 0.
     */
    public void updateUnlockEventCount(){
        int unlocks = mDb.getInt(UNLOCK_EVENTS,0);
        unlocks = unlocks+1;
        mDb.putInt(UNLOCK_EVENTS, unlocks);
    }

    /**
     * Returns 0 until updateUnlockEventCount has run once.
     */
    public int getUnlockEventCount(){
        return mDb.getInt(UNLOCK_EVENTS,0);
    }

    public void updateStoriesReadCount(){
        int storiesRead = mDb.getInt(STORIES_READ_COUNT,0);
        storiesRead = storiesRead + 1;
        mDb.putInt(STORIES_READ_COUNT, storiesRead);
    }

    public int getStoriesReadCount(){
        return mDb.getInt(STORIES_READ_COUNT,0);
    }

    public void updateMessagesPerDayCount(){
        int currentCount = mDb.getInt(INCOMING_MESSAGE_COUNT,0);
        mDb.putInt(INCOMING_MESSAGE_COUNT, currentCount+1);
    }

    public int getMessagesPerDayCount(){
        return mDb.getInt(INCOMING_MESSAGE_COUNT, 0);
    }

    public void calculateStepsSaved(){

    }

    public int getClicksSaved(){
        int clicksSaved = -1;
        return clicksSaved;
    }

    class Cronjob {

        private Cronjob() {
        }

    }

}
