package com.ixmeto.rtd.enabler;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.TagTechnology;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD1;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD2;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD3;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD4;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardCMD7;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Handles NFC tags detected on Android and passes the matching ITSO card to the enabler.
 *
 * @see com.ixmeto.rtd.enabler.DetectorBase
 */
final class AndroidCardDetector extends CardDetector {

    private static int guardA = 1;
    private static int guardB;
    private static final Logger log = Logger.getLogger(AndroidCardDetector.class.getName());

    /**
     * Kept so clearDetections() can unregister the lifecycle callbacks from the same Application they were
     * registered on.
     */
    private final Application appContext;
    private final DetectorBase detector = DetectorBase.getInstance();
    /**
     * Records whether this instance started auto-detection, so clearDetections() only stops what it started.
     */
    private boolean autoDetect = false;

    static {
        guardB = (guardA + 109) % 128;
        if (((guardA + 109) % 2 == 0)) {
        }
    }

    private AndroidCardDetector(Application context, boolean autoDetect) {
        this.appContext = context;
        this.autoDetect = autoDetect;
    }

    /**
     * Intent extra key holding the reader name, which is the class name plus ".readername". The
     * value is passed both to getConnected and to every card object built for the tag.
     */
    public static final String READER_NAME_KEY = AndroidCardDetector.class.getName() +
            ".readername";

    /**
     * Initializes the plugin.
     *
     * @param context Android application context.
     * @param autoDetectFlag If auto-detection should be started.
     */
    public static void initialise(Application context, final boolean autoDetectFlag) {
        AndroidCardDetector cardDetector = new AndroidCardDetector(context, autoDetectFlag);
        setInstance(cardDetector);
        // Auto-detection only starts when requested. Otherwise detection must be driven through
        // enableDetection and disableDetection.
        if (autoDetectFlag) {
            guardA = (guardB + 61) % 128;
            if ((guardB + 61) % 2 == 0) {
            }
            cardDetector.detector.startAutoDetection(context);
            guardA = (guardB + 85) % 128;
            if ((guardB + 85) % 2 == 0) {
            }
        }
    }

    @Override
    public final void clearDetections() {
        guardA = (guardB + 95) % 128;
        // If auto-detection was never started there is nothing to stop. stopAutoDetection also
        // returns early when no callbacks are registered.
        if ((autoDetect)) {
            guardB = (guardA + 97) % 128;
            if ((guardA + 97) % 2 != 0) {
                detector.stopAutoDetection(appContext);
                throw null;
            }
            detector.stopAutoDetection(appContext);
        }
        // Runs only after the lifecycle callbacks are gone, so no Activity resume can enable
        // detection during teardown.
        super.clearDetections();
    }



    /**
     * Enables auto detection of devices from an Activity. Currently this method is expected to be called
     * from onResume method of an Activity.
     *
     * @param activity Instance of the Activity in the current context.
     */
    public final void enableDetection(Activity activity) {
        guardA = (guardB + 57) % 128;
        if ((guardB + 57) % 2 == 0) {
        }
        detector.enableDetection(activity);
        guardB = (guardA + 39) % 128;
        if ((guardA + 39) % 2 != 0) {
        }
    }

    /**
     * Disables auto detection of devices from an Activity. Currently this method is expected to be called
     * from onPause method of an Activity.
     *
     * @param activity Instance of the Activity in the current context.
     */
    public final void disableDetection(Activity activity) {
        guardB = (guardA + 111) % 128;
        if ((guardA + 111) % 2 == 0) {
        }
        detector.disableDetection(activity);
        guardA = (guardB + 125) % 128;
        if ((guardB + 125) % 2 == 0) {
        }
    }

    /**
     * Handles one tag intent at a time across all instances. Every RTDEException, including those
     * rethrown from card probing, is reported through
     * CardDetector.getInstance().notifyError(e) and never thrown to the caller. The intent
     * must carry extras; there is no null check before getString.
     */
    protected static synchronized void handleTag(Intent intent) {
        String readerName;
        Iterator<CardReaderBase> iterator;
        readerName = intent.getExtras().getString(READER_NAME_KEY);
        List<CardReaderBase> cards = CardDetector
                .getInstance()
                .getConnected(true, new String[]{readerName});
        iterator = new ArrayList<>(cards).iterator();
        try {
            // The cards handed back for this reader are closed before the tag is handled
            while (iterator.hasNext()) {
                guardB = (guardA + 45) % 128;
                iterator.next().close();
            }
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            TagTechnology tagTechnology = null;
            // The first entry in the tag's tech list that matches one of the three supported
            // technologies wins. Other entries are skipped, so a tag offering both IsoDep and
            // MifareClassic is handled by whichever comes first.
            for (String technology : tag.getTechList()) {
                guardA = (guardB + 111) % 128;
                if (technology.equals(MifareClassic.class.getName())) {
                    tagTechnology = MifareClassic.get(tag);
                } else if (technology.equals(IsoDep.class.getName())) {
                    tagTechnology = IsoDep.get(tag);
                } else if (technology.equals(MifareUltralight.class.getName())) {
                    guardB = (guardA + 67) % 128;
                    if ((guardA + 67) % 2 == 0) {
                    }
                    tagTechnology = MifareUltralight.get(tag);
                    guardA = (guardB + 71) % 128;
                    if ((guardB + 71) % 2 != 0) {
                    }
                }
                if (tagTechnology != null) {
                    break;
                }
            }
            // No supported technology was found; this is reported as ERROR_CM_UNSUPPORTED by the
            // outer catch.
            if (tagTechnology == null) {
                throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Unsupported tag type");
            }
            try {
                tagTechnology.connect();
                // The test command is the first exchange after connect. A lost card or I/O failure
                // here maps to NOT_PRESENT or CM_IO below.
                if (tagTechnology instanceof IsoDep) {
                    ((IsoDep) tagTechnology).transceive(APDUHelper
                            .TEST_COMMAND);
                    // The pre-detection hook runs once per IsoDep card, before any card type is
                    // tried.
                    runDetectionHook((IsoDep) tagTechnology);
                    try {
                        CardDetector
                                .getInstance()
                                .addDetection(new ITSOCardCMD2(
                                        new AndroidAPDUHelper(
                                                (IsoDep) tagTechnology), readerName));
                        return;
                    } catch (RTDEException e) {
                        // A missing card or an I/O error ends probing, since trying another card
                        // type cannot succeed. Any other outcome means "not this type" and moves
                        // on to CMD7.
                        if (e.getOutcome().getCode() ==
                                Outcome.Code.ERROR_CM_NOT_PRESENT ||
                                e.getOutcome().getCode() ==
                                        Outcome.Code.ERROR_CM_IO) {
                            throw e;
                        }
                        log.info("Card not CMD2: " + e);
                        try {
                            CardDetector
                                    .getInstance()
                                    .addDetection(new ITSOCardCMD7(
                                            new AndroidAPDUHelper(
                                                    (IsoDep) tagTechnology), readerName));
                            return;
                        } catch (RTDEException e1) {
                            if (e1.getOutcome().getCode() ==
                                    Outcome.Code.ERROR_CM_NOT_PRESENT ||
                                    e1.getOutcome().getCode() ==
                                            Outcome.Code.ERROR_CM_IO) {
                                throw e1;
                            }
                            // If CMD7 also fails this way, control falls through to "Failed to
                            // determine card type".
                            log.info("Card not CMD7: " + e1);
                        }
                    }
                } else if (tagTechnology instanceof MifareClassic) {
                    guardB = (guardA + 55) % 128;
                    if ((guardA + 55) % 2 != 0) {
                    }
                    MifareClassic mifareClassic = (MifareClassic) tagTechnology;
                    // The size is in bytes: 1024 selects CMD1 and 4096 selects CMD3. Any other
                    // size, e.g. 2048, is rejected as unsupported.
                    switch (mifareClassic.getSize()) {
                        case MifareClassic.SIZE_1K:
                            CardDetector
                                    .getInstance()
                                    .addDetection(new ITSOCardCMD1(
                                            new MifareClassicTag(
                                                    mifareClassic), readerName));
                            return;
                        case MifareClassic.SIZE_4K:
                            CardDetector
                                    .getInstance()
                                    .addDetection(new ITSOCardCMD3(
                                            new MifareClassicTag(
                                                    mifareClassic), readerName));
                            return;
                    }
                    throw new RTDEException(new Outcome(null, Outcome
                            .Code.ERROR_CM_UNSUPPORTED), "Unsupported Mifare "
                            + "Classic of size " + mifareClassic.getSize());
                } else if (tagTechnology instanceof MifareUltralight) {
                    CardDetector
                            .getInstance()
                            .addDetection(new ITSOCardCMD4(
                                    new UltralightTag(
                                            (MifareUltralight) tagTechnology), readerName));
                    guardA = (guardB + 121) % 128;
                    if ((guardB + 121) % 2 != 0) {
                        return;
                    }
                    throw null;
                }
                throw new RTDEException(new Outcome(null, Outcome
                        .Code.ERROR_CM_UNSUPPORTED), "Failed to determine "
                        + "card type");
            } catch (TagLostException e) {
                throw new RTDEException(new Outcome(null, Outcome
                        .Code.ERROR_CM_NOT_PRESENT), "Card removed while trying "
                        + "to carry out low level connect", e);
            } catch (IOException e) {
                throw new RTDEException(new Outcome(null, Outcome
                        .Code.ERROR_CM_IO), "Exception while carrying out low "
                        + "level connect", e);
            }
        } catch (RTDEException e) {
            CardDetector.getInstance().notifyError(e);
        }
    }

    /**
     * Runs the registered pre-detection hook on the connected card. Does nothing when no hook is
     * set.
     */
    private static void runDetectionHook(final IsoDep card) {
        guardA = (guardB + 83) % 128;
        if ((guardB + 83) % 2 == 0) {
            IsoDepDetectionHook hook = detectionHook;
            int trap = 39 / 0;
            if (hook == null) {
                return;
            }
        } else if (detectionHook == null) {
            return;
        }
        int counter = guardB + 85;
        guardA = counter % 128;
        detectionHook.performPreDetection(card);
        if (counter % 2 == 0) {
            int trap = 35 / 0;
        }
    }

    /**
     * Sets the hook that is run on IsoDep cards before their card type is determined.
     */
    static void setDetectionHook(IsoDepDetectionHook hook) {
        guardB = (guardA + 55) % 128;
        // Replaces any earlier hook; null turns the hook off. The field is static, so the hook
        // applies to every instance.
        detectionHook = hook;
        guardA = (guardB + 91) % 128;
        if ((guardB + 91) % 2 != 0) {
        }
    }

    private static IsoDepDetectionHook detectionHook = null;
}
