/*
 * Reads an ITSO layout stored on a Mifare Classic 4K card, translating each logical sector number
 * into a physical one through sectorMap before the parent reads it. refreshCardData runs the
 * parent refresh, then takes both directory copies from logical sector 38 and keeps the newer one
 * as the active directory.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;

import java.util.logging.Logger;

public class ITSOCardCMD3 extends ITSOCardMifareClassic {
	private Logger log = Logger.getLogger( ITSOCardCMD3.class.getName() );

	/**
	 * Indexed by logical sector, 0 to 39, with each entry the physical sector passed to the
	 * parent; e.g. logical 38 maps to 0x27. An index outside 0 to 39 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] sectorMap = new int[] {
		0x10, 0x01, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x18, 0x20,
		0x21, 0x22, 0x23, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09,
		0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x19, 0x1a, 0x1b, 0x1c, 0x1d,
		0x1e, 0x1f, 0x24, 0x25, 0x26, 0x27, 0x00
	};

	private Directory activeDirectory;

	public ITSOCardCMD3(MifareClassicHelper card, String id) throws RTDEException {
		super(card, id);

		log.info("Checking if card is CMD3 (Mifare Classic 4K)...");
		refreshCard();
		log.info("Card is CMD3.");
	}

	/**
	 * sectorNum is logical, and sectorMap turns it into the physical sector before
	 * firstBlockOfSector is called.
	 */
	@Override
	public int getSectorSize( int sectorNum ) {
		// Shifting left by 4 multiplies the firstBlockOfSector result by 16.
		return firstBlockOfSector(sectorMap[sectorNum]) << 4;
	}

	@Override
	public  final void refreshCardData( )  throws RTDEException {
		super.refreshCardData();

		// Load both ITSO directories from logical sector 38
		byte[] sector38 = readSector(38), 
			   dir0Bytes = new byte[112],
			   dir1Bytes = new byte[112];

		// Directory 0 is bytes 0 to 111 and directory 1 is bytes 128 to 239, so the sector needs
		// at least 240 bytes. These copies run before the try, so a short sector throws outside
		// it.
		System.arraycopy(sector38, 0, dir0Bytes, 0, 112);
		System.arraycopy(sector38, 128, dir1Bytes, 0, 112);
		
		try {
			Directory dir0 = new Directory(getShellHeader(),  dir0Bytes, 0, false);
			Directory dir1 = new Directory(getShellHeader(), dir1Bytes, 0, false);

			// When dir0 is not strictly newer, including a tie, dir1 is chosen.
			if( dir0.isNewerThan( dir1 ) ) {
				activeDirectory = dir0;
			}
			else {
				activeDirectory = dir1;
			}

			activeDirectory.setShellBlocked( getShellHeader() );
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directory files for Mifare 4K", e);
		}
	}

	@Override
	public  byte[] readSector( int sectorNum )  throws RTDEException {
		// Callers pass logical numbers; refreshCardData's readSector(38) reaches the parent as
		// physical sector 0x27.
		return super.readSector(sectorMap[sectorNum]);
	}

	@Override
	public ITSOCardType getCardType() {
		return ITSOCardType.CMD3;
	}

	@Override
	public Directory getDirFile()
	{
		return activeDirectory;
	}
}
