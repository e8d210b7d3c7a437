package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.types.itso.Amount;
import com.ixmeto.rtd.enabler.types.itso.HalfDayOfWeek;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOCodeResolver;
import com.ixmeto.rtd.enabler.types.itso.LOC1;

import java.util.Calendar;

/**
 * Base class for IPEs that store an entitlement to travel.
 * 
 */
public abstract class EntitlementIPE extends IPE {

  /**
   * Indicates whether the rounding flags are enabled.
   * 
   */
  protected boolean roundingFlagsEnabled;

  /**
   * The expiry date of the entitlement.
   * 
   */
  protected Calendar entitlementExpDate;

  /**
   * Holds a secondary holder ID.
   * 
   */
  protected int secondaryHolderID;

  /**
   * Holds the passback time.
   * 
   */
  protected byte passbackTime;

  /**
   * A code to lookup the type of entitlement.
   * 
   */
  protected ITSOCodeResolver.EntitlementTypeCode entitlementCode;

  /**
   * Represents the holder's customer ID.
   * 
   */
  protected int holderID;

  /**
   * Represents the deposit stored against this entitlement.
   * 
   */
  protected Amount deposit;

  /**
   * Represents the {@link LOC1} that the entitlement is valid at or from.
   * 
   */
  protected LOC1 validAtOrFrom;

  /**
   * Represents a Half Day Of the Week for which the entitlement is valid.
   * 
   */
  protected HalfDayOfWeek halfDayOfWeek;

  /**
   * The rounding flag.
   * 
   */
  protected boolean roundingFlag;

  /**
   * The rounding value flag.
   * 
   */
  protected boolean roundingValueFlag;

  
  /**
   * The concessionary class.
   * 
   */
  protected ITSOCodeResolver.ProfileCodeIOP concClass;

  /**
   * The date that the entitlement will be removed from the card.
   * 
   */
  protected short removeDate;

  /**
   * Contains the entitlement's ID flags. The individual bits are read as follows:
   * 
   * <ul>
   * <li>bit 0 - {@link #isPersonalised()}</li>
   * <li>bits 1-2 - {@link #getGender()}</li>
   * <li>bit 3 - {@link #isURIPresent()}</li>
   * <li>bit 4 - {@link #isCompanionAllowed()}</li>
   * <li>bit 5 - {@link #getPrintTicket()}</li>
   * <li>bit 6 - {@link #isDepositRefundable()}</li>
   * <li>bit 7 - {@link #isShellDepRefundable()}</li>
   * </ul>
   */
  protected short idFlags;

  /**
   * Holds the CPICC value.
   * 
   */
  protected int cpicc;

  /**
   * Represents the {@link LOC1} that the entitlement is valid to.
   * 
   */
  protected LOC1 validTo;

  /**
   * Creates a new {@code EntitlementIPE}.
   * 
   * @param dirEntry
   *          The {@code IPEDirEntry} of this iPE.
   * 
   * 
   * @param data
   *          The {@code byte[]} to construct the {@link Header} and {@link IPEInstanceID} and populate specific fields.
   * 
   * @param offset
   *          Where the IPE starts in {@code data}, passed on to the {@link IPE} constructor.
   * 
   * 
   * @throws IndexOutOfBoundsException
   *           If there is an error populating a field.
   * @see IPE#IPE(IPEDirEntry, byte[], int)
   * 
   */
  protected EntitlementIPE(IPEDirEntry dirEntry, byte[] data, int offset) throws IndexOutOfBoundsException {

    // Sets none of the fields declared in this class; they keep the Java defaults (0, false, null)
    // unless a subclass assigns them.
    super(dirEntry, data, offset);

  }

  /**
   * Determines whether the half day of the week is present.
   * 
   * @return {@code True} if the half day of the week is present, otherwise {@code False}.
   */
  public abstract boolean isHalfDayOfWeekPresent();

  /**
   * Retrieves the flag which indicates if a secondary holder ID is present in the iPE, i.e. whether bit {@code 1} of the
   * {@code Header}'s bit map is set.
   * 
   * @return {@code True} if a secondary holder ID is present in the iPE otherwise {@code False}.
   * 
   */
  public boolean isSecondaryHolderIDPresent() {
    // Only reports presence; getSecondaryHolderID returns the stored field whether or not this bit
    // is set.
    return ByteUtils.isBitSet(getHeader().getBitMap(), 1);
  }

  /**
   * Determines whether the valid at or from {@link LOC1} is present. This is the same as {@link #isHalfDayOfWeekPresent()}.
   * 
   * @return True if the valid at or from location is present, otherwise false.
   */
  public boolean isValidAtOrFromPresent() {
    return isHalfDayOfWeekPresent();
  }

  /**
   * Retrieves the date when the entitlement will be removed from the card.
   * 
   * @return The remove date.
   * 
   */
  public short getRemoveDate() {
    // Returned as the raw short, with no conversion to a date.
    return removeDate;
  }

  /**
   * Retrieves the CPICC value.
   * 
   * @return the CPICC value.
   * 
   */
  public int getCPICC() {
    return cpicc;
  }

  /**
   * Retrieves the ID flags. See {@link #idFlags} for the meaning of the individual bits.
   * 
   * @return short parameter including the flags in the indicated bit location.
   * 
   */
  public short getIdFlags() {
    // idFlags is a short but only bits 0-7 are given a meaning; the raw value, including any
    // higher bits, is returned.
    return idFlags;
  }

  /**
   * Indicates whether the print ticket flag (bit 5 of {@link #idFlags}) is set.
   * 
   * @return {@code True} if the print ticket flag is set, otherwise {@code False}.
   * 
   */
  public boolean getPrintTicket() {
    // The bit positions here and in the other flag getters must match the layout documented on
    // idFlags.
    return ByteUtils.isBitSet(idFlags, 5);
  }

  /**
   * Indicates whether the card is personalised.
   * 
   * @return {@code True} if the card is personalised, otherwise {@code False}.
   * 
   */
  public boolean isPersonalised() {
    return ByteUtils.isBitSet(idFlags, 0);
  }

  /**
   * Retrieves the gender of the holder, read from bits 1-2 of {@link #idFlags}.
   * 
   * @return The holder's gender.
   * 
   * 
   * @see #idFlags
   * 
   */
  public ITSOCodeResolver.Gender getGender() {

    // Mask 6 (binary 110) keeps bits 1-2 and the shift moves them to the range 0-3; for example
    // idFlags 0x0D gives (13 & 6) >> 1 = 2. Gender must declare enough constants for every index
    // read, else ArrayIndexOutOfBoundsException. Its constant order is the encoding, so reordering
    // Gender changes every decoded gender.
    return ITSOCodeResolver.Gender.values()[(idFlags & 6) >> 1];

  }

  /**
   * Determines whether the URI flag is set.
   * 
   * @return {@code True} if the URI flag is set, otherwise {@code False}.
   * 
   * 
   */
  public boolean isURIPresent() {
    return ByteUtils.isBitSet(idFlags, 3);
  }

  /**
   * Retrieves the flag that indicates whether a customer is allowed to travel with a companion.
   * 
   * @return If a companion is allowed for this entitlement {@code True} .Otherwise a companion is not allowed to travel.
   * 
   */
  public boolean isCompanionAllowed() {
    return ByteUtils.isBitSet(idFlags, 4);
  }

  /**
   * Determines whether the shell deposit is refundable.
   * 
   * @return {@code True} if the shell deposit refundable flag is set, otherwise {@code False}.
   * 
   */
  public boolean isShellDepRefundable() {
    return ByteUtils.isBitSet(idFlags, 7);
  }

  /**
   * Retrieves the flag used to specify if the entitlement deposit is refundable.
   * 
   * @return {@code True} if the deposit refundable flag is set, otherwise {@code False}.
   * 
   */
  public boolean isDepositRefundable() {
    return ByteUtils.isBitSet(idFlags, 6);
  }

  /**
   * Determines whether the rounding flags are enabled.
   * 
   * @return {@code True} if the rounding flags are enabled, otherwise {@code False}.
   * 
   */
  public boolean getAreRoundingFlagsEnabled() {
    // Returned as stored; isRoundingFlag and isRoundingValueFlag do not check it.
    return roundingFlagsEnabled;
  }

  /**
   * Retrieves the passback time.
   * 
   * @return The passback time.
   * 
   * 
   */
  public byte getPassbackTime() {
    // Java bytes are signed, so stored values above 127 come back negative; mask with 0xFF to read
    // 0-255.
    return passbackTime;
  }

  /**
   * Retrieves {@code holder}'s customer ID.
   * 
   * @return The Customer ID.
   * 
   * 
   */
  public int getHolderID() {
    return holderID;
  }

  /**
   * Retrieves the rounding flag.
   * 
   * @return The rounding flag.
   * 
   */
  public boolean isRoundingFlag() {
    return roundingFlag;
  }

  /**
   * Retrieves the rounding value flag.
   * 
   * @return The rounding value flag.
   * 
   */
  public boolean isRoundingValueFlag() {
    return roundingValueFlag;
  }

  /**
   * Retrieves the expiry date of the entitlement.
   * 
   * @return The expiry date of this particular entitlement.
   * 
   * 
   */
  public Calendar getEntitlementExpDate() {
    // Returns the mutable Calendar itself, not a copy; changes made by a caller alter this
    // entitlement's expiry date.
    return entitlementExpDate;
  }

  /**
   * Retrieves the deposit stored against this entitlement.
   * 
   * @return The deposit amount associated to this entitlement.
   * 
   */
  public Amount getDeposit() {
    return deposit;
  }

  /**
   * Retrieves the code to lookup the type of entitlement.
   * 
   * @return The code to lookup the type of entitlement.
   * 
   * 
   */
  public ITSOCodeResolver.EntitlementTypeCode getEntitlementCode() {
    return entitlementCode;
  }

  /**
   * Retrieves the concessionary class.
   * 
   * @return The concessionary class.
   * 
   * 
   */
  public ITSOCodeResolver.ProfileCodeIOP getConcClass() {
    return concClass;
  }

  /**
   * Retrieves the secondary Holder ID.
   * 
   * @return The secondary Holder ID.
   * 
   * 
   */
  public int getSecondaryHolderID() {
    return secondaryHolderID;
  }

  /**
   * Retrieves the Half Day of the week for which the entitlement is valid.
   * 
   * @return The Half Day Of the week for which the entitlement is valid.
   * 
   * 
   */
  public HalfDayOfWeek getHalfDayOfWeek() {
    return halfDayOfWeek;
  }

  /**
   * Retrieves the {@link LOC1} that the entitlement is valid at or from.
   * 
   * @return The {@link LOC1} that the entitlement is valid at or from.
   * 
   * 
   */
  public LOC1 getValidAtOrFrom() {
    return validAtOrFrom;
  }

  /**
   * Retrieves the {@link LOC1} that the entitlement is valid to.
   * 
   * @return The {@link LOC1} that the entitlement is valid to.
   * 
   */
  public LOC1 getValidTo() {
    return validTo;
  }

}
