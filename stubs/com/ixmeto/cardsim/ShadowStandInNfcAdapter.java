// Stand-in for the phone's NFC controller service behind NfcAdapter, where Robolectric's shadow is
// stricter than a device: reader mode armed without a callback (as MainActivity does, so that no
// other app gets the tags) is refused there; here it is armed and its tags reach nobody.
package com.ixmeto.cardsim;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;

@Implements(NfcAdapter.class)
public class ShadowStandInNfcAdapter extends ShadowNfcAdapter {

    @Override
    @Implementation
    protected void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback, int flags, Bundle extras) {
        super.enableReaderMode(activity, callback != null ? callback : tag -> { }, flags, extras);
    }
}
