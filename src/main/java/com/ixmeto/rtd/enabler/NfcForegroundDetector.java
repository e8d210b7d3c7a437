/*
 * Turns on NFC foreground dispatch for NfcA tags while an activity is in front. Each discovered
 * tag arrives as a broadcast addressed to this app, and one shared receiver stamps it with a
 * reader name and passes it to AndroidCardDetector.handleTag. enableDetection registers that
 * receiver and disableDetection unregisters it, so the two must be called in pairs. Android throws
 * if a receiver that was never registered is unregistered.
 */
package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Build;

import java.util.logging.Logger;

final class NfcForegroundDetector extends DetectorBase {
	private static final Logger logger = Logger.getLogger(NfcForegroundDetector.class.getName());
    
    /**
     * Built from the class name so the action does not clash with other broadcasts.
     */
    private static final String CARD_DETECTED_ACTION = NfcForegroundDetector.class.getName() + ".internal.carddetected";
    private static final IntentFilter CARD_DETECTED_FILTER = new IntentFilter(CARD_DETECTED_ACTION);
    private static final IntentFilter[] TECH_FILTERS = new IntentFilter[] { 
        new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
    };
    /**
     * Only tags that expose the NfcA technology are dispatched.
     */
    private static final String[][] TECH_LISTS = new String[][] { new String[] { NfcA.class.getName() } };
    /**
     * A single static receiver shared by every activity, so only one activity should hold it
     * registered at a time.
     */
    private static final BroadcastReceiver cardReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The reader name is added before the intent is handed on, so the detector can tell
            // which reader saw the tag.
            intent.putExtra(AndroidCardDetector.READER_NAME_KEY, "AndroidExternalReader");
            AndroidCardDetector.handleTag(intent);
        }
    };

    @Override
	public final void enableDetection(Activity activity) {
		Intent intent = new Intent(CARD_DETECTED_ACTION);
        // Setting the package limits the broadcast to this app.
        intent.setPackage(activity.getPackageName());
        // From API 31 the mutability must be given; mutable, so the adapter can add the tag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        // The adapter is null on a device without NFC, in which case neither dispatch nor the
        // receiver is set up.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, TECH_FILTERS, TECH_LISTS);
            // From API 33 the export flag is passed, and NOT_EXPORTED stops other apps from
            // sending CARD_DETECTED_ACTION to this receiver; below it, a signature permission that
            // only this app holds (declared in the manifest) does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(cardReceiver, CARD_DETECTED_FILTER, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(cardReceiver, CARD_DETECTED_FILTER,
                        activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            logger.info("NFC Detection Enabled");
        } else {
            logger.warning("No nfc adapter, failed to enable detection");
        }
	}
	
    @Override
	public final void disableDetection(Activity activity) {
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (nfcAdapter != null) {
            // This runs only when an adapter exists, which matches the only case in which
            // enableDetection registered the receiver.
            activity.unregisterReceiver(cardReceiver);
            nfcAdapter.disableForegroundDispatch(activity);
            logger.info("NFC Detection Disabled");
        } else {
            logger.warning("No nfc adapter, failed to disable detection");
        }
	}
}
