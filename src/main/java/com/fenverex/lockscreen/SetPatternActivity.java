package com.fenverex.lockscreen;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class SetPatternActivity extends me.zhanghai.android.patternlock.SetPatternActivity {
    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        String hashedPatternStr = PatternUtils.patternToSha1String(pattern);
        TinyDB tinyDB = new TinyDB(this);

        // Only the hash is kept: the cells themselves would give the pattern away.
        tinyDB.putString("KEY_LOCK_PATTERN", hashedPatternStr); //hashed pattern
    }
}
