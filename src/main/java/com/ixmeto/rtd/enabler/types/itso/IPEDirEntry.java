package com.ixmeto.rtd.enabler.types.itso;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;

import java.util.Calendar;

/**
 * Directory entry of a product (IPE). Its 40 bits hold, high bit first: TYP (8), PTYP (4), the
 * product owner OID (14) and the expiry date in days from the ITSO base date (14). The product
 * starts in sector index + 1, the sector whose SCT value the directory follows for this entry.
 */
public class IPEDirEntry extends DirEntry {

    /** Where the product's sector chain ends, as worked out by the directory from its SCT. */
    public enum ProductState {
        VALID, BLOCKED, UNUSED
    }

    private ProductState productState;

    public IPEDirEntry(byte[] entry, int offset, int index) {
        super(entry, offset, index);
    }

    @Override
    public int getTYP() {
        return ByteUtils.b2s(entry[0]);
    }

    public int getPTYP() {
        return (entry[1] & 0xF0) >>> 4;
    }

    public int getOID() {
        return ((entry[1] & 0x0F) << 10) | ((entry[2] & 0xFF) << 2) | ((entry[3] & 0xC0) >>> 6);
    }

    public Calendar getExpiryDate() {
        return CalendarUtils.createITSODate(((entry[3] & 0x3F) << 8) | (entry[4] & 0xFF));
    }

    @Override
    public int getIPEStartingSector() {
        return getIndex() + 1;
    }

    public ProductState getProductState() {
        return productState;
    }

    public void setProductState(ProductState productState) {
        this.productState = productState;
    }
}
