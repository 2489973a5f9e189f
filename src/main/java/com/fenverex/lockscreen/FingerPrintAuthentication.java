/*
 * Runs fingerprint authentication for the lock screen service and shows each outcome as a toast.
 * The context passed in must be a LockScreenService. Check reads that service's cipher and
 * fingerprint manager, stores a new crypto object back on it, and starts a scan with this object
 * as the callback. Results come back through the overridden callbacks, and a success calls
 * onSecurityPassed on the service. stopListening cancels the scan from the last Check.
 */
package com.fenverex.lockscreen;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.util.Log;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintAuthentication extends FingerprintManagerCompat.AuthenticationCallback {

	/**
	 * Signal for the scan started by the latest Check; it is null before the first Check and after
	 * stopListening.
	 */
	private CancellationSignal 			mCancellationSignal;
	private Context 					ctx;
	
	/* 
	 * Finger Print Authentication class - for handling fingerprints;
	 * 
	 */
	public FingerPrintAuthentication(Context context) {
	    this.ctx = context;
	}

	public void Check() {
	     Log.e("KTK", "Starting check");
        ((LockScreenService)ctx).mCryptoObject = new FingerprintManagerCompat.CryptoObject(((LockScreenService)ctx).mCipher);

	     // A fresh signal is made on each call because a cancelled signal stays cancelled, and
	     // stopListening can only cancel this latest one.
	     mCancellationSignal = new CancellationSignal();
	     ((LockScreenService)ctx).mFingerprintManager.authenticate(((LockScreenService)ctx).mCryptoObject, 0, mCancellationSignal, this, null);
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
	    // A cancelled scan, such as one ended by stopListening, shows no toast and logs nothing.
	    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
	        return;
	    }
	    Toast.makeText(ctx, "Error "+ errString, Toast.LENGTH_SHORT).show();
	    Log.e("KTK", "Authentication Error");
	}

	@Override
	public void onAuthenticationFailed() {
	    Toast.makeText(ctx, "AUTH FAILED", Toast.LENGTH_SHORT).show();
	    Log.e("KTK", "Authentication failed");
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
	    Toast.makeText(ctx, "Error "+ helpString, Toast.LENGTH_SHORT).show();
	    Log.e("KTK", "Authentication help");
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
	    Toast.makeText(ctx, "Fingerprint recognised", Toast.LENGTH_SHORT).show();
	    Log.e("KTK", "Successfully authenticated");
	    // The unlock is counted by the pending action (the drag's dismiss), once.
        ((LockScreenService)ctx).onSecurityPassed();
	}

	public void stopListening() {
	     // The null check makes a repeated call, or a call before any Check, do nothing.
	     if (mCancellationSignal != null) {
	         mCancellationSignal.cancel();
	         mCancellationSignal = null;
	     }
	}
}
