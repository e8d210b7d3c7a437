package com.ixmeto.rtd.enabler.types.itso.ipe;

import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.itso.Header;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.IPEInstanceID;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Represents a corrupt iPE, keeping the decoded sector data it was read from.
 * 
 */
public class CorruptIPE extends IPE {

  /**
   * Kept as passed in, not copied, so later changes to the caller's list show up in getData and
   * toString.
   */
  private final List<byte[]> decodedSectors;

  /**
   * Creates a new {@code CorruptIPE} object.
   * 
   * @param dirEntry
   *          The initialized {@link IPEDirEntry}.
   * 
   * @param decodedSectors
   *          A {@code List} which holds the group of {@code byte[]} of the decoded iPE.
   * 
   * 
   */
  public CorruptIPE(IPEDirEntry dirEntry, List<byte[]> decodedSectors) {

    super(dirEntry);
    this.decodedSectors = decodedSectors;
    // Read the Header from the first sector and the instance id from the
    // concatenated sector data.
    try {
      // An empty sector list makes get(0) throw IndexOutOfBoundsException, which the catch below
      // handles, leaving the header, instance ID and seal unset.
      header = new Header(decodedSectors.get(0), 0);
      // Shifting the header length left by 2 multiplies it by 4; a length of 12 gives 48.
      byte[] instanceBytes = ByteUtils.concat(getHeader().getLength() << 2, 16, decodedSectors);
      instanceID = new IPEInstanceID(0, instanceBytes);
      seal = new byte[8];
      // instanceBytes must hold at least 16 bytes. A shorter array throws
      // ArrayIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException, so it is caught
      // too. Fields assigned before the failing step keep their values.
      System.arraycopy(instanceBytes, 8, seal, 0, seal.length);
    } catch (IndexOutOfBoundsException e) {
      // Unable to populate header, instance ID or seal for corrupt IPE.
      Logger.getLogger(getClass().getName()).warning(
          "Could not parse header and instance ID for corrupt IPE: " + getData());
      Logger.getLogger(getClass().getName()).warning(OtherUtils.getStackTrace(e));
    }

  }

  public String getData() {
    return ByteUtils.byteArrayToString(ByteUtils.concat(0, decodedSectors));
  }

  public List<byte[]> getSectors() {
    // A new list, so callers may add or remove entries freely, but the byte arrays themselves are
    // shared with this object.
    List<byte[]> sectors = new ArrayList<byte[]>(decodedSectors);
    return sectors;
  }

  /**
   * Returns a {@code String} representation of this {@code CorruptIPE} object. This representation consists of the IPE's type
   * followed by the {@code IPEDirEntry}'s {@code String} representation and the hexadecimal data of each sector of the decoded
   * {@code IPE} data.
   * 
   * @return A {@code String} representation of the data encoded by this {@code CorruptIPE}.
   * @see IPEDirEntry#toString()
   * 
   */
  @Override
  public String toString() {

    StringBuilder builder = new StringBuilder();
    builder.append("Corrupt Type ").append(getDirEntry().getTYP()).append(" IPE [dirEntry=").append(getDirEntry())
        .append(", sectors=[");

    Iterator<byte[]> iter = decodedSectors.iterator();
    while (iter.hasNext()) {
      builder.append(ByteUtils.byteArrayToString(iter.next())).append(",");
    }

    // Removes the comma written after the last sector.
    if (!decodedSectors.isEmpty()) {
      builder.setLength(builder.length() - 1);
    }
    builder.append("]]");

    return builder.toString();

  }

}
