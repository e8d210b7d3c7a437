// Stand-in for the phone's NFC controller service behind IsoDep: APDUs go to the StandInCard
// whose tag the IsoDep was built on (in place of Robolectric's canned IsoDep answers).
package com.ixmeto.cardsim;

import android.nfc.tech.IsoDep;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow of IsoDep; list it with {@link ShadowStandInTech} in {@code @Config(shadows = ...)}.
 */
@Implements(IsoDep.class)
public class ShadowStandInIsoDep extends ShadowStandInTech {

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        return transceive(data, true);
    }
}
