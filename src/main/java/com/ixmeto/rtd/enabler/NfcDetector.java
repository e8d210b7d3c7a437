/*
 * Turns Android NFC reader mode on and off for an activity and routes each detected tag into
 * AndroidCardDetector. Both toggles look up the device's default adapter and only log a warning
 * when there is none. A single static callback, shared by all instances, wraps each discovered tag
 * in an Intent with a fixed reader name and the tag, then hands it to
 * AndroidCardDetector.handleTag.
 */
package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import java.util.logging.Logger;

/**
 * Enables NFC reader mode detection
 * 
 * Uses the Android NFC API and forwards an intent on
 * discovery of a tag
 */
final class NfcDetector extends DetectorBase {
    private static final Logger logger = Logger.getLogger(NfcDetector.class.getName());
    /**
     * Built once per detector, with the presence check delay set to 1000 milliseconds, then passed
     * on every enableDetection call.
     */
    private final Bundle presenceOptions = new Bundle();
    private static final NfcAdapter.ReaderCallback readerCallback = new TagCallback();

    NfcDetector() {
        presenceOptions.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 1000);
    }

    @Override
    public final void enableDetection(Activity activity) {
        // getDefaultAdapter returns null on devices without NFC hardware, so the null check stops
        // the reader mode call from failing there.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        
        if (adapter!= null) {
            // Limits polling to NFC-A tags and skips the NDEF check, so the raw tag reaches the
            // callback without an NDEF read first.
            adapter.enableReaderMode(activity, readerCallback, NfcAdapter.FLAG_READER_NFC_A
                        | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, presenceOptions);
            logger.info("NFC Detection Enabled");
        } else {
            logger.warning("No nfc adapter, failed to enable detection");
        }
    }

    @Override
    public final void disableDetection(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        
        if (adapter!=null) {
            adapter.disableReaderMode(activity);
            logger.info("NFC Detection Disabled");
        } else {
            logger.warning("No nfc adapter, failed to enable detection");
        }
    }
  
	/**
	 * Call back for NFC Adapter ReaderMode
	 */
    static final class TagCallback implements NfcAdapter.ReaderCallback {
        
        private TagCallback() {
        }
        
        @Override
        public final void onTagDiscovered(Tag tag) {
            Intent intent = new Intent();
            // The reader name key and the tag extra are the two values
            // AndroidCardDetector.handleTag receives for an NFC tag.
            intent.putExtra(AndroidCardDetector.READER_NAME_KEY, "AndroidExternalReader");
            intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
            AndroidCardDetector.handleTag(intent);
        }
        
    }
}
