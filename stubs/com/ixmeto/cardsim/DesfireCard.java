// Stand-in for a MIFARE DESFire card (a device): native commands wrapped in ISO 7816 APDUs, for
// selecting an application, reading its data files in frames, its version and the start of an
// authentication.
package com.ixmeto.cardsim;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The card holds at most one application (3-byte AID) with numbered data files. A read returns at
 * most 59 bytes per frame; 91 AF asks the reader to fetch the next frame with 90 AF.
 */
public class DesfireCard extends StandInCard {
    private static final int FRAME = 59;

    private final byte[] aid;
    private final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
    private boolean applicationSelected = false;
    private byte[] pending = null;
    /** Whether the pending frames are the version: 7, 7, then 14 bytes. */
    private boolean version = false;

    /** @param aid the application's AID as sent in SELECT APPLICATION, or null for none */
    public DesfireCard(byte[] uid, byte[] aid) {
        super(uid);
        this.aid = aid == null ? null : aid.clone();
    }

    public void writeFile(int fileNo, byte[] data) {
        files.put(fileNo, data.clone());
    }

    @Override
    protected int[] techList() {
        return new int[] {1, 3};
    }

    @Override
    protected Bundle[] techExtras() {
        return new Bundle[] {nfcA(0x20, 0x44), new Bundle()};
    }

    @Override
    protected byte[] answer(byte[] apdu) throws IOException {
        if (apdu.length >= 4 && apdu[0] == 0x00) {
            // ISO 7816 commands: only SELECT of the master file is known
            boolean mf = apdu[1] == (byte) 0xA4 && apdu[2] == 0x00 && apdu.length >= 7 && apdu[5] == 0x3F && apdu[6] == 0x00;
            return mf ? join(new byte[0], 0x90, 0x00) : join(new byte[0], 0x6A, 0x82);
        }
        if (apdu.length < 5 || apdu[0] != (byte) 0x90) {
            return join(new byte[0], 0x6E, 0x00);
        }
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        byte[] frames = pending;
        pending = null;
        switch (apdu[1]) {
            case 0x5A:
                applicationSelected = aid != null && Arrays.equals(data, aid);
                return applicationSelected || Arrays.equals(data, new byte[3])
                        ? join(new byte[0], 0x91, 0x00) : join(new byte[0], 0x91, 0xA0);
            case (byte) 0xBD:
                byte[] file = applicationSelected && data.length == 7 ? files.get(data[0] & 0xFF) : null;
                if (file == null) {
                    return join(new byte[0], 0x91, 0xF0);
                }
                int offset = (data[1] & 0xFF) | (data[2] & 0xFF) << 8 | (data[3] & 0xFF) << 16;
                int length = (data[4] & 0xFF) | (data[5] & 0xFF) << 8 | (data[6] & 0xFF) << 16;
                if (offset + length > file.length) {
                    return join(new byte[0], 0x91, 0xBE);
                }
                return frame(Arrays.copyOfRange(file, offset, length == 0 ? file.length : offset + length));
            case 0x60:
                ByteArrayOutputStream info = new ByteArrayOutputStream();
                info.write(new byte[] {0x04, 0x01, 0x01, 0x01, 0x00, 0x1A, 0x05}, 0, 7);
                info.write(new byte[] {0x04, 0x01, 0x01, 0x01, 0x04, 0x1A, 0x05}, 0, 7);
                info.write(getUid(), 0, 7);
                info.write(new byte[7], 0, 7);
                pending = info.toByteArray();
                this.version = true;
                return next(7);
            case (byte) 0xAF:
                if (frames == null) {
                    return join(new byte[0], 0x91, 0x1C);
                }
                pending = frames;
                return next(version ? (pending.length > 14 ? 7 : 14) : FRAME);
            case 0x0A:
                byte[] challenge = new byte[8];
                random.nextBytes(challenge);
                return join(challenge, 0x91, 0xAF);
            default:
                return join(new byte[0], 0x91, 0x1C);
        }
    }

    private byte[] frame(byte[] content) {
        pending = content;
        version = false;
        return next(FRAME);
    }

    /** Answers the next frame of the pending content, keeping the rest for 90 AF. */
    private byte[] next(int size) {
        byte[] content = pending;
        int n = Math.min(size, content.length);
        pending = n < content.length ? Arrays.copyOfRange(content, n, content.length) : null;
        return join(Arrays.copyOf(content, n), 0x91, pending == null ? 0x00 : 0xAF);
    }
}
