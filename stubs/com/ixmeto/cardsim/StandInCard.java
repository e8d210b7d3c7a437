// Stand-in for a contactless smartcard (a device): it holds a card image and answers the commands
// the phone's NFC stack sends it. ShadowStandInTech and ShadowStandInIsoDep route Android's tag
// technologies to it.
package com.ixmeto.cardsim;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A card in the phone's field. Each card makes its own {@link Tag} (UID and technologies), which
 * can be handed to the NFC adapter; Android's technology classes built on that tag reach the card
 * through the shadows. {@link #leaveFieldAfter(int)} takes the card away after a number of
 * exchanges.
 */
public abstract class StandInCard {
    private static final Map<String, StandInCard> cards = new ConcurrentHashMap<String, StandInCard>();
    protected static final SecureRandom random = new SecureRandom();

    private final byte[] uid;
    private int exchangesLeft = -1;

    protected StandInCard(byte[] uid) {
        this.uid = uid.clone();
        cards.put(key(uid), this);
    }

    /** The card whose tag this is, or null. */
    public static StandInCard of(Tag tag) {
        return tag == null ? null : cards.get(key(tag.getId()));
    }

    public final byte[] getUid() {
        return uid.clone();
    }

    /** The tag the phone sees when this card enters the field. */
    public final Tag tag() {
        return Tag.createMockTag(uid, techList(), techExtras(), 0);
    }

    /** The card leaves the field after this many more exchanges; 0 takes it away now. */
    public final synchronized void leaveFieldAfter(int exchanges) {
        exchangesLeft = exchanges;
    }

    public final synchronized boolean isPresent() {
        return exchangesLeft != 0;
    }

    /** One exchange: the command as the technology sends it, the card's answer. */
    public final synchronized byte[] transceive(byte[] command) throws IOException {
        if (exchangesLeft == 0) {
            throw new TagLostException("Tag was lost.");
        }
        if (exchangesLeft > 0) {
            exchangesLeft--;
        }
        return answer(command);
    }

    protected abstract int[] techList();

    protected abstract Bundle[] techExtras();

    protected abstract byte[] answer(byte[] command) throws IOException;

    /** NFC-A extras: SAK and ATQA. */
    protected static Bundle nfcA(int sak, int atqa) {
        Bundle extras = new Bundle();
        extras.putShort("sak", (short) sak);
        extras.putByteArray("atqa", new byte[] {(byte) atqa, 0});
        return extras;
    }

    protected static byte[] join(byte[] data, int sw1, int sw2) {
        byte[] result = Arrays.copyOf(data, data.length + 2);
        result[data.length] = (byte) sw1;
        result[data.length + 1] = (byte) sw2;
        return result;
    }

    private static String key(byte[] uid) {
        StringBuilder sb = new StringBuilder();
        for (byte b : uid) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
