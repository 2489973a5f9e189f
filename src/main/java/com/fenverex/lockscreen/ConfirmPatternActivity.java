package com.fenverex.lockscreen;

import android.text.TextUtils;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class ConfirmPatternActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity {
    @Override
    protected boolean isStealthModeEnabled() {
        // Stealth mode is off, so the drawn path stays visible.
        return false;
    }

    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {

        TinyDB pref = new TinyDB(this);

        // Compare against the SHA-1 of the pattern saved when the lock was set
        String saved = pref.getString("KEY_LOCK_PATTERN");
        // TextUtils.equals is null-safe: with no saved pattern, every attempt is rejected instead
        // of throwing.
        return TextUtils.equals(PatternUtils.patternToSha1String(pattern), saved);
    }

    @Override
    protected void onConfirmed() {
        super.onConfirmed();
        // The lock screen runs the action it held back for the pattern.
        if (LockScreenService.mContext instanceof LockScreenService)
            ((LockScreenService) LockScreenService.mContext).onSecurityPassed();
    }

    @Override
    protected void onForgotPassword() {
        super.onForgotPassword();
    }
}
