package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.Header;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.vrdg.VRDG;
import com.ixmeto.rtd.enabler.types.itso.vrdg.ValueRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A product (IPE) read from the card. Its data starts with the header; the subclass reads its own
 * fields, then hands the offset past them to {@link #readCommonTail(byte[], int)}, which reads the
 * common tail: the IIN when present, then, on the next 4-byte boundary, the instance ID and the
 * seal, then the value record data groups (VRDGs), each of which carries its own instance ID and
 * seal.
 */
public abstract class IPE implements Product {

    protected Header header;
    protected int iin;
    protected IPEInstanceID instanceID;
    protected byte[] seal;

    private final IPEDirEntry dirEntry;
    private final List<VRDG> vrdgs = new ArrayList<VRDG>();

    protected IPE(IPEDirEntry dirEntry) {
        this.dirEntry = dirEntry;
    }

    protected IPE(IPEDirEntry dirEntry, byte[] data, int offset) throws IndexOutOfBoundsException {
        this(dirEntry);
        this.header = new Header(data, offset);
    }

    /**
     * Builds the IPE of a directory entry from the sectors read for it, joined in order. An
     * entry type with no parser gives an {@link UnsupportedIPE}; data too short for its parser
     * gives a {@link CorruptIPE}.
     */
    public static IPE getInstance(IPEDirEntry dirEntry, List<byte[]> sectors) {
        byte[] data = ByteUtils.concat(0, sectors);
        try {
            switch (dirEntry.getTYP()) {
                case 2:
                    return new Type2(dirEntry, data);
                case 16:
                    return new Type16(dirEntry, data, 0);
                case 22:
                    return new Type22(dirEntry, data);
                case 23:
                    return new Type23(dirEntry, data);
                case 24:
                    return new Type24(dirEntry, data);
                case 27:
                    return new Type27(dirEntry, data);
                case 28:
                    return new Type28(dirEntry, data);
                case 29:
                    return new Type29(dirEntry, data);
                default:
                    return new UnsupportedIPE(dirEntry, sectors);
            }
        } catch (IndexOutOfBoundsException e) {
            return new CorruptIPE(dirEntry, sectors);
        }
    }

    /**
     * Reads the common tail from offset, which lies just past the type's own fields. The IIN takes
     * 3 bytes. VRDGs follow one another until the data ends or a zero header byte; each takes its
     * header length in 4-byte words, then its 8-byte instance ID and 8-byte seal.
     */
    protected void readCommonTail(byte[] data, int offset) throws IndexOutOfBoundsException {
        if (isIINPresent()) {
            iin = ((data[offset] & 0xFF) << 16) | ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
            offset += 3;
        }
        while (offset % 4 != 0) {
            offset++;
        }
        instanceID = new IPEInstanceID(offset, data);
        seal = Arrays.copyOfRange(data, offset + 8, offset + 16);
        offset += 16;

        while (offset < data.length && data[offset] != 0) {
            VRDG vrdg = new VRDG(getDirEntry().getTYP(), offset, data);
            vrdgs.add(vrdg);
            offset += (vrdg.getVRDGLength() << 2) + 16;
        }
    }

    public Header getHeader() {
        return header;
    }

    @Override
    public IPEDirEntry getDirEntry() {
        return dirEntry;
    }

    /**
     * Bit 0 of the header bitmap flags the IIN.
     */
    public boolean isIINPresent() {
        return ByteUtils.isBitSet(header.getBitMap(), 0);
    }

    public int getIIN() {
        return iin;
    }

    public IPEInstanceID getInstanceID() {
        return instanceID;
    }

    public byte[] getSeal() {
        return seal == null ? null : seal.clone();
    }

    public List<VRDG> getVRDGs() {
        return Collections.unmodifiableList(vrdgs);
    }

    /**
     * @return the newest value record of the first VRDG that holds any, or null
     */
    public ValueRecord getNewestVR() {
        for (VRDG vrdg : vrdgs) {
            if (vrdg.getNewestVR() != null) {
                return vrdg.getNewestVR();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Type " + dirEntry.getTYP() + " IPE [dirEntry=" + dirEntry + ", header=" + header;
    }
}
