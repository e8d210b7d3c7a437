package com.ixmeto.rtd.enabler.types.itso.vrdg;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.CalendarUtils;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Parent class to contain common objects/methods across the value record types 2, 22, 23 and 24.
 */
public abstract class ValueRecord implements Serializable
{

    /**
     * The common header occupies bytes offset to offset + 9. Subclasses read their own fields from
     * offset + 10 onward.
     */
    private short txnSeqNum = 0;
    private String isamId = null;
    private short actionSeqNum = 0;
    private Calendar dts;
    private ITSOCodeResolver.EventTypeCode txnType;

    /**
     * Constructor to setup elements common to all Value Record types
     * @param offset Offset to allow for processing subsequent records encoded into
     * the same byte array.
     * @param theVR Value Record byte array
     * @throws IndexOutOfBoundsException
     */
    public ValueRecord(int offset, byte[] theVR) throws IndexOutOfBoundsException
    {
        // The transaction type is taken by ordinal, so the order of EventTypeCode constants must
        // match the 4-bit codes. A code at or beyond the number of constants throws
        // ArrayIndexOutOfBoundsException.
        ITSOCodeResolver.EventTypeCode eventTypes[] = ITSOCodeResolver.EventTypeCode.values();
        // @formatter:off
        this.txnType = eventTypes[(theVR[offset] & 0xf0) >>> 4];
        // This is a 12-bit number made of the low nibble of byte 0 and all of byte 1. For example,
        // 0x3A 0x05 gives type ordinal 3 and sequence number 0xA05 = 2565.
        this.txnSeqNum = (short)((theVR[offset] & 0x0f) << 8 | theVR[offset+1] & 0xff);
        // The DTS occupies bytes 2 to 4, because the ISAM ID starts at byte 5.
        this.dts = CalendarUtils.byteArrayToDTS(theVR, offset+2);
        // Four bytes, 5 to 8, are converted as the ISAM ID, and byte 9 is the action sequence
        // number.
        this.isamId = ByteUtils.byteArrayToString(theVR, offset+5, 4);
        this.actionSeqNum = ByteUtils.b2s(theVR[offset + 9]);
        // @formatter:on
    }

    /**
     * Gets the transaction type at the time of last write
     * @return Transaction event type
     */
    public ITSOCodeResolver.EventTypeCode getTxnType()
    {
        return this.txnType;
    }

    /**
     * Gets the transaction sequence number at time of last write
     * @return TXN Seq Number 0 to 4095
     */
    public short getTXNSeqNum()
    {
        return this.txnSeqNum;
    }

    /**
     * Gets the DTS at the time of last write
     * @return DateTime
     */
    public Calendar getDTS()
    {
        return this.dts;
    }

    /**
     * Gets the ISAM identifier at the time of last write
     * @return ISAM ID as a string
     */
    public String getISAMID()
    {
        return this.isamId;
    }

    /**
     * Gets the action sequence number at the time of last write
     * @return Action Seq Number 0 to 255
     */
    public short getActionSeqNum()
    {
        return this.actionSeqNum;
    }

    /**
     * Output common Value Record elements in a human-readable form
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.VRType2
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.VRType22
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.VRType23
     * @see com.ixmeto.rtd.enabler.types.itso.vrdg.VRType24
     */
    // @formatter:off
    public String toString()
    {
        // The result starts with ", " and has no brackets, because subclasses append it inside
        // their own bracketed output.
        return ", TxnType=" + this.txnType +
                ", TxnSeqNum=" + this.txnSeqNum + 
                ", DTS=" + CalendarUtils.getRTDSFormattedDateWithTime(this.dts) + 
                ", ISAM ID=0x" + this.isamId +  
                ", ActionSeqNum=" + this.actionSeqNum;					
    }
	// @formatter:on
}
