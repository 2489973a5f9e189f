// Stand-in for the hidden platform interface com.android.internal.telephony.ITelephony,
// whose endCall() is gone from SDK 35's copy. Compile-only: an interface with just the
// method the app calls; the object the app gets by reflection is the platform's own.
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {

    boolean endCall() throws RemoteException;
}
