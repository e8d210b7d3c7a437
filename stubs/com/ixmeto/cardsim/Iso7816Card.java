// Stand-in for an ISO 7816-4 microcontroller card carrying an ITSO application (a device): it
// answers SELECT, READ BINARY and GET CHALLENGE over its file tree.
package com.ixmeto.cardsim;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Files: the master file 3F00 and the ITSO DF, selected by its application name or its file ID.
 * The ITSO DF holds the parameter EF (short file ID 0F) and one DF per sector, file ID
 * (01 | high byte) low byte, each with a storage EF; sector 0 is the shell, which the ITSO DF's
 * own storage EF also reads. The answer to SELECT by name carries the FCI: the application name
 * and, on a card that puts them there, the shell (A5 / C0) and the parameter EF (A5 / E0).
 */
public class Iso7816Card extends StandInCard {
    private static final byte[] MF = {0x3F, 0x00};

    private final byte[] applicationName;
    private final byte[] dfId;
    private final byte[] paramEF;
    private final int storageSfi;
    private final boolean filesInFci;
    private final Map<Integer, byte[]> sectors = new HashMap<Integer, byte[]>();
    /** -2: nothing, -1: ITSO DF, else the selected sector. */
    private int selected = -2;

    public Iso7816Card(byte[] uid, byte[] applicationName, byte[] dfId, byte[] paramEF, int storageSfi,
            boolean filesInFci) {
        super(uid);
        this.applicationName = applicationName.clone();
        this.dfId = dfId.clone();
        this.paramEF = paramEF.clone();
        this.storageSfi = storageSfi;
        this.filesInFci = filesInFci;
    }

    public void writeSector(int sector, byte[] data) {
        sectors.put(sector, data.clone());
    }

    @Override
    protected int[] techList() {
        return new int[] {1, 3};
    }

    @Override
    protected Bundle[] techExtras() {
        return new Bundle[] {nfcA(0x20, 0x04), new Bundle()};
    }

    @Override
    protected byte[] answer(byte[] apdu) throws IOException {
        if (apdu.length < 4 || apdu[0] != 0x00) {
            return join(new byte[0], 0x6E, 0x00);
        }
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)) : new byte[0];
        switch (apdu[1]) {
            case (byte) 0xA4:
                return select(apdu[2], data);
            case (byte) 0xB0:
                return readBinary(apdu[2] & 0xFF);
            case (byte) 0x84:
                byte[] challenge = new byte[apdu[4] & 0xFF];
                random.nextBytes(challenge);
                return join(challenge, 0x90, 0x00);
            default:
                return join(new byte[0], 0x6D, 0x00);
        }
    }

    private byte[] select(byte p1, byte[] data) {
        if (p1 == 0x04 && Arrays.equals(data, applicationName)) {
            selected = -1;
            return join(fci(), 0x90, 0x00);
        }
        if (p1 == 0x00 && Arrays.equals(data, MF)) {
            selected = -2;
            return join(new byte[0], 0x90, 0x00);
        }
        if (p1 == 0x00 && Arrays.equals(data, dfId)) {
            selected = -1;
            return join(new byte[0], 0x90, 0x00);
        }
        if (p1 == 0x08 && data.length >= 2) {
            byte[] path = Arrays.copyOf(data, data.length - 2);
            int sector = ((data[data.length - 2] & 0xFE) << 8) | (data[data.length - 1] & 0xFF);
            if ((data[data.length - 2] & 0x01) != 0 && (path.length == 0 || Arrays.equals(path, dfId))
                    && sectors.containsKey(sector)) {
                selected = sector;
                return join(new byte[0], 0x90, 0x00);
            }
        }
        return join(new byte[0], 0x6A, 0x82);
    }

    private byte[] readBinary(int p1) {
        if ((p1 & 0x80) == 0 || selected == -2) {
            return join(new byte[0], 0x69, 0x86);
        }
        int sfi = p1 & 0x1F;
        if (selected == -1 && sfi == 0x0F) {
            return join(paramEF, 0x90, 0x00);
        }
        byte[] sector = sectors.get(selected == -1 ? 0 : selected);
        if (sfi != storageSfi || sector == null) {
            return join(new byte[0], 0x6A, 0x82);
        }
        return join(sector, 0x90, 0x00);
    }

    private byte[] fci() {
        ByteArrayOutputStream fci = new ByteArrayOutputStream();
        tlv(fci, 0x84, applicationName);
        if (filesInFci) {
            ByteArrayOutputStream a5 = new ByteArrayOutputStream();
            tlv(a5, 0xC0, sectors.get(0));
            tlv(a5, 0xE0, paramEF);
            tlv(fci, 0xA5, a5.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tlv(out, 0x6F, fci.toByteArray());
        return out.toByteArray();
    }

    static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
