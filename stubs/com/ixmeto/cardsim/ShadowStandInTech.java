// Stand-in for the phone's NFC controller service behind Android's tag technologies: connect,
// presence and raw exchanges go to the StandInCard whose tag the technology was built on.
package com.ixmeto.cardsim;

import android.nfc.TagLostException;
import android.nfc.tech.TagTechnology;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Shadow of Android's BasicTagTechnology, the base of MifareClassic, MifareUltralight and IsoDep.
 * Tests list it (with {@link ShadowStandInIsoDep}) in {@code @Config(shadows = ...)}.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class ShadowStandInTech {
    @RealObject
    protected TagTechnology realTech;

    private boolean connected;

    protected final StandInCard card() {
        return StandInCard.of(realTech.getTag());
    }

    @Implementation
    protected void connect() throws IOException {
        StandInCard card = card();
        if (card == null || !card.isPresent()) {
            throw new TagLostException("Tag was lost.");
        }
        connected = true;
    }

    @Implementation
    protected boolean isConnected() {
        StandInCard card = card();
        return connected && card != null && card.isPresent();
    }

    @Implementation
    protected void close() {
        connected = false;
    }

    @Implementation
    protected void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
    }

    @Implementation
    protected byte[] transceive(byte[] data, boolean raw) throws IOException {
        checkConnected();
        StandInCard card = card();
        if (card == null) {
            throw new TagLostException("Tag was lost.");
        }
        return card.transceive(data);
    }
}
