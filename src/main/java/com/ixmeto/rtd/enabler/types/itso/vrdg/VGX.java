package com.ixmeto.rtd.enabler.types.itso.vrdg;

import java.io.Serializable;

/**
 * Common 2- or 3-byte header of a VGX field in a packed RDG. Subclasses parse their body starting
 * at offset + getConsumed(), then replace consumed with their own total.
 */
public class VGX implements Serializable
{
    /**
     * The length of the VGX field in bytes.
     */
    private byte length = 0;

    /**
     * The VGX reference field.
     */
    private short vgxRef = 0;

    /**
     * The VGX reference number derived from the VGX reference field.
     */
    private int vgxRefNum = 0;

    /**
     * A utility member to keep track of how many bytes this object consumed of the RDG it was initialized with.
     */
    protected int consumed = 0;

    /**
     * CTOR for initializing a <code>{@link VGX}</code> object with byte data from a raw RDG.
     *
     * @param offset An offset into the RDG array where it indicates the start of a VGX field.
     * @param data A raw packed Raw Data Group (RDG).
     * @throws IndexOutOfBoundsException If the offset is bad, and there is an attempt to read values outside the
     * array boundaries.
     */
    protected VGX(int offset, byte[] data) throws IndexOutOfBoundsException
    {
        this.length = (byte) ((data[offset] & 0xFC) >>> 2);
        // The reference is 10 bits: the low 2 bits of the first byte, then the whole second byte,
        // giving 0..1023. For example, 0x15 0x2A gives length 5 and vgxRef 0x12A (298), which is
        // form 1.
        this.vgxRef = (short) (((data[offset] & 0x03)<<8) | (data[offset+1] & 0xFF));

        int idx = offset+2;

        // The top 2 bits of the vgx reference select its form;
        // only forms 0 and 1 are handled, anything else leaves
        // the reference number at 0.
        switch ((this.vgxRef & 0x300) >>> 8)
        {
            case 0:
                // The reference number is the low byte of the VGXref
                this.vgxRefNum = this.vgxRef & 0xFF;
                break;

            case 1:
                // Combine the VGXref with the following byte
                // to make up a 2-byte value
                this.vgxRefNum = ((this.vgxRef & 0xFF)<<8) | (data[idx] & 0xFF);
                // Form 1 takes a third byte. With 0x07 next, 0x12A gives vgxRefNum 0x2A07 (10759)
                // and consumed 3. Every other form consumes 2.
                idx++;
                break;
        }

        // flag how many bytes we've consumed here.
        this.consumed = idx-offset;
    }

    /**
     * Accessor for the length
     *
     * @return the length of this field in bytes
     */
    public byte getVGXLength()
    {
        return length;
    }

    /**
     * Accessor for the vgxRef
     *
     * @return the VGX field reference
     */
    public short getVGXRef()
    {
        return vgxRef;
    }

    /**
     * Accessor for the vgxRefNum
     *
     * @return the VGX reference number
     */
    public int getVGXRefNum()
    {
        return vgxRefNum;
    }

    /**
     * Accessor for the number of bytes this object used up from the RDG it was fed.
     * 
     * @return the number of bytes this object used up from the RDG it was fed.
     */
    protected final int getConsumed() {
        return consumed;
    }

    /**
     * @return String representation of this class.
     */
    @Override
    public String toString() {
        return new StringBuilder()
                .append("length=").append(this.length)
                .append(", VGXRef=").append(this.vgxRef)
                .append(", VGXRefNum=").append(this.vgxRefNum)
                .toString();
    }


}
