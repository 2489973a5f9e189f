package com.fenverex.lockscreen;

import android.util.Log;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class SetPatternActivity extends me.zhanghai.android.patternlock.SetPatternActivity {
    @Override
    protected void onSetPattern(List<PatternView.Cell> pattern) {
        String shortPattern = "";
        for (int i = 0; i < pattern.size(); i++) {
            // Cells are numbered 1 to 9 row by row, as row * 3 + column + 1. Row 1, column 2 gives
            // 6.
            int cellNum = (pattern.get(i).getRow() * 3) + 1;
            cellNum += pattern.get(i).getColumn();
            shortPattern += Integer.toString(cellNum);
        }
        // The short form is "p" plus the digits, so the top row left to right gives "p123".
        shortPattern = "p" + shortPattern;
        Log.e("SetPatternActivity", "Detected pattern short form");

        String hashedPatternStr = PatternUtils.patternToSha1String(pattern);
        TinyDB tinyDB = new TinyDB(this);

        // Only the hash is kept: the short form would give the pattern away.
        tinyDB.putString("KEY_LOCK_PATTERN", hashedPatternStr); //hashed pattern
    }
}
