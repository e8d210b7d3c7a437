/*
 * Reads data from an ITSO card that answers APDU commands, through the APDUHelper passed to the
 * parent. refreshCardData selects the ITSO directory and takes the shell and parameter EF from the
 * select response's TLV data. When that fails it reads each one from the card, then keeps the
 * newer of the two directory copies held in the last two sectors. readSector uses the parameter EF
 * to choose between selecting a sector by path or by file ID, and caches the selected sector in
 * selectedSector, which each re-select of the ITSO directory resets to -1. generateStartMessage
 * joins the stored shell and parameter EF with a fresh challenge response.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.common.APDUUtils;
import com.ixmeto.rtd.enabler.common.ByteUtils;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.common.tlv.DataParser;
import com.ixmeto.rtd.enabler.common.tlv.TlvRecord;
import com.ixmeto.rtd.enabler.common.tlv.TlvParser;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.APDUResponse;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.FileControlInfo;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.ParameterEF;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Shell, parameter EF and active directory stay null until refreshCardData has filled them; the
 * accessors return them as they are.
 */
public final class ITSOCardCMD2 extends ITSOCard {
	private final Logger log = Logger.getLogger(ITSOCardCMD2.class.getName());

	/**
	 * Fixed select command for the ITSO directory, sent by refreshCardData and again before the
	 * challenge in generateStartMessage.
	 */
	private static final byte[] selectItsoApdu = new byte[] {
			0x00, (byte) 0xA4, 0x04, 0x00, 0x0B, ( byte ) 0xA0, 0x00, 0x00, 0x02, 0x16, 0x49, 0x54, 0x53, 0x4F, 0x2D, 0x31, 0x00
	};

	/**
	 * Read command used only when the parameter EF could not be taken from the select response.
	 */
	private static final byte[] readParamApdu = new byte[] {
			0x00, (byte) 0xB0, (byte) 0x8F, 0x00, 0x00
	};

	/**
	 * Challenge command whose response data ends the start message.
	 */
	private static final byte[] challengeApdu = new byte[] {
			0x00, (byte) 0x84, 0x00, 0x00, 0x08
	};

	/**
	 * Constant bytes that getVersion returns as text for every CMD2 instance.
	 */
	private static final byte[] platformBytes = new byte[] {
			0x00, (byte) 0xA5, (byte) 0x5A, (byte) 0xA5, (byte) 0x5A, (byte) 0xA5, (byte) 0x5A, (byte) 0xA5
	};

	/**
	 * Parses both the select response and a separately read parameter EF into TLV records.
	 */
	private TlvParser parser = new DataParser();
	private ITSOShell shell = null;
	private ParameterEF paramEF = null;
	private Directory activeDirectory = null;

	/**
	 * Sector the card currently has selected, or -1 when unknown, so that reading the same sector
	 * twice in a row skips the select commands.
	 */
	private int selectedSector = -1;

	/**
	 * refreshCard runs during construction, so a card that fails the CMD2 commands throws
	 * RTDEException here and the final log line is never reached.
	 */
	public ITSOCardCMD2( APDUHelper card, String id ) throws RTDEException {
		super(card, id);
		
		log.info("Checking if card is CMD2 (Generic uC)...");
		refreshCard();
		log.info("Card is CMD2");
	}

	@Override
	public  final byte[] readSector( int sectorNum ) throws RTDEException {
		// Select sector if needed
		if( selectedSector != sectorNum ) {
			// The sector number is split into two bytes with the low bit of the first one forced
			// on; e.g. sector 5 gives 0x01 0x05 and sector 0x203 gives 0x03 0x03.
			byte sectorMsb = (byte)(((sectorNum >> 8) & 0xFF) | 0x01);
			byte sectorLsb = (byte)sectorNum;

			// Both branches dereference paramEF, so refreshCardData must have filled it before any
			// sector is read.
			if( paramEF.isSelectByPath() ) { // select by path
				log.info("Selecting sector " + sectorNum + " by path.");

				// Copy into new array and append sector number
				byte[] path = Arrays.copyOf(paramEF.getITSODF(), paramEF.getITSODF().length + 2);
				// The path is the ITSO DF bytes followed by the two sector bytes, so a DF of n
				// bytes gives an n+2 byte path.
				path[ path.length - 2] = sectorMsb;
				path[ path.length - 1 ] = sectorLsb;
				
				APDUResponse selectSector = sendAPDU( APDUUtils.constructAPDU(
						(byte)0x00, (byte)0xA4, (byte)0x08, (byte)0x00,
						path, (byte)0x00 ) );

				if( !validateResponse( selectSector ) )
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select sector " + sectorNum + " by path, SW: " + selectSector.swBytes);
			} else { // select by FID
				log.info("Selecting sector " + sectorNum + " by FID.");

				// Select data file (DDF)
				APDUResponse selectItsoDF = sendAPDU(APDUUtils.constructAPDU(
						(byte)0x00, (byte)0xA4, (byte)0x00, (byte)0x00,
						paramEF.getITSODF(), (byte)0x00) );

				if( !validateResponse(selectItsoDF) )
					throw new RTDEException( new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select data file for sector " + sectorNum + " by FID, SW: " + selectItsoDF.swBytes );

				// Select EF (elementary file)
				APDUResponse selectItsoEF = sendAPDU(APDUUtils.constructAPDU(
						(byte)0x00, (byte)0xA4, (byte)0x08, (byte)0x00,
						new byte[] { sectorMsb, sectorLsb }, (byte)0X00 ) );

				if( !validateResponse(selectItsoEF) )
					throw new RTDEException( new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select elementary file for sector " + sectorNum + " by FID, SW: " + selectItsoEF.swBytes );
			}
			// Recorded only after every select above has succeeded.
			selectedSector = sectorNum;
		}

		// The read below builds P1 as 0x80 OR the storage EF short file ID; e.g. short ID 3 gives
		// 0x83.
		log.info("Reading sector " + sectorNum);

		// Read the sector
		APDUResponse readStorageEF = sendAPDU( APDUUtils.constructAPDU(
				(byte)0x00, (byte)0xB0, (byte)( 0x80 | (byte)paramEF.getStorageEFShortFID() ), (byte)0x00, null ) );

		log.info("Read sector " + sectorNum);

		if( !validateResponse(readStorageEF) )
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW),
					"Failed to read sector " + sectorNum + " for CMD2, SW: " + readStorageEF.swBytes );

		// Returns only the response data, since the status bytes were already checked.
		return readStorageEF.bytes;
	}

	@Override
	public  final void refreshCardData() throws RTDEException {
		super.refreshCardData();

		// Select ITSO DDF
		APDUResponse selectItsoDF = sendAPDU(selectItsoApdu);
		// Selecting the ITSO directory changes the card's current file, so the cached sector is
		// cleared even if validation then fails.
		selectedSector = -1;
		
		if( !validateResponse(selectItsoDF) )
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Unexpected response to SELECT ITSO: " + selectItsoDF.swBytes);
		
		// Parse shell and param from select ITSO DDF, no read necessary
		try {
			List<TlvRecord> objects = parser.parse(selectItsoDF.bytes, 0);
			FileControlInfo fci = new FileControlInfo(objects);
			// Whatever the FCI supplies is kept; a null left in either field triggers the matching
			// read below.
			shell = fci.getITSOShell();
			paramEF = fci.getParameterEF();
			log.info("Parsed shell and param EF from FCI");
		}
		catch( Exception e) {
			// Any exception from this parse is logged and swallowed so that control reaches the
			// fallback reads. The fields are not cleared beforehand, so values from an earlier
			// refresh survive a failed parse and skip those reads.
			log.warning("IndexOutOfBoundsException when parsing filecontrolinfo, reading shell and param ef.");
			log.warning(OtherUtils.getStackTrace(e));
		}

		// Param EF not parsed from FCI, read it
		if( paramEF == null ) {
			// Send read param EF
			APDUResponse paramEFResponse = sendAPDU(readParamApdu);

			if( !validateResponses( paramEFResponse ) )
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Invalid SW bytes from CMD2 card when reading param ef, SWs: " + paramEFResponse.swBytes);

			try {
				List<TlvRecord> objects = parser.parse(paramEFResponse.bytes, 0);
				paramEF = new ParameterEF(paramEFResponse.bytes, objects);
				log.info("Retreived param ef");
			}
			catch( IndexOutOfBoundsException e) {
				// Only an IndexOutOfBoundsException is turned into ERROR_CM_UNSUPPORTED; other
				// exceptions propagate unchanged.
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse param EF", e);
			}
		}

		// Shell not parsed from FCI, read it
		if( shell == null ) {
			// paramEF is non-null here, because either the FCI supplied it or the read above
			// returned without throwing.
			if( paramEF.isSelectByPath() ) // Select by path
			{
				// Copy into new array and append shell file ID
				byte[] selectByPath = Arrays.copyOf(paramEF.getITSODF(), paramEF.getITSODF().length + 2);
				// The path is the ITSO DF followed by 0x01 0x00, the same form readSector builds
				// for sector 0.
				selectByPath[selectByPath.length - 2] = (byte)0x01;
				selectByPath[selectByPath.length - 1] = (byte)0x00;

				APDUResponse selectShellByPath = sendAPDU( APDUUtils.constructAPDU(
						(byte)0x00, (byte)0xA4, (byte)0x08, (byte)0x00, 
						selectByPath, (byte)0x00 ) );

				if( !validateResponse( selectShellByPath ) )
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select ITSO shell DF by path, SW: " + selectShellByPath.swBytes );
			}
			else // Select by file ID
			{
				// select ITSO DDF
				APDUResponse selectByFID = sendAPDU( APDUUtils.constructAPDU(
						(byte)0x00, (byte)0xA4, (byte)0x00, (byte)0x00,
						paramEF.getITSODF(), (byte)0x00 ) );

				if( !validateResponse( selectByFID ) )
					throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to select ITSO shell DF by FID, SW: " + selectByFID.swBytes);
			}

			// Read the shell
			APDUResponse readShell = sendAPDU( APDUUtils.constructAPDU(
					(byte)0x00, (byte)0xB0, (byte)( 0x80 | (byte)paramEF.getStorageEFShortFID() ), (byte)0x00, null ) );

			// The shell comes from the storage EF through the same read command readSector uses.
			// selectedSector stays -1, so the first readSector call below selects again.
			if( !validateResponses(readShell) )
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Invalid SW bytes from CMD2 card when reading shell, SWs: " + readShell.swBytes);

			try {
				// Offset 0, so the whole read response is treated as the shell.
				shell = new ITSOShell( readShell.bytes, 0 );
				log.info("Retreived shell");
			}
			catch( IndexOutOfBoundsException e ) {
				throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse shell", e);
			}
		}

		// Load and choose active directory
		try {
			// The two directory copies are the last two sectors; e.g. a shell with 40 sectors
			// gives sectors 38 and 39. Each read selects its own sector, because the two numbers
			// differ.
			Directory dir0 = new Directory(shell,  readSector( shell.getNumSectors() - 2 ), 0, false );
			Directory dir1 = new Directory(shell, readSector( shell.getNumSectors() - 1 ), 0, false );

			// When dir0 is not strictly newer, including a tie, dir1 is chosen.
			if( dir0.isNewerThan( dir1 ) ) {
				activeDirectory = dir0;
			}
			else {
				activeDirectory = dir1;
			}
			// Only the chosen directory is passed the shell through setShellBlocked.
			activeDirectory.setShellBlocked( getShellHeader() );

		}
		catch( IndexOutOfBoundsException e ) {
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_UNSUPPORTED), "Failed to parse directories from CMD2 card", e);
		}
	}

	@Override
	public  final String generateStartMessage( int accept, String cm, String cs )
	throws RTDEException {
		// The parent's message is extended with the shell, the parameter EF and the challenge,
		// separated by commas. Both stored values come from refreshCardData.
		StringBuilder start = new StringBuilder( super.generateStartMessage(accept, cm, cs) );

		start.append( ByteUtils.byteArrayToString( getShellHeader().getFullShell() ) ).append(",");
		start.append( ByteUtils.byteArrayToString( getParamEF().getFullParamEF() ) ).append(",");

		// Select ITSO DDF and get response to challenge.
		APDUResponse[] responses = sendAPDUs(selectItsoApdu, challengeApdu);
		// The select goes first and the challenge second, so responses[1] carries the challenge
		// data. The select moves the card's current file, hence the reset.
		selectedSector = -1;
		
		if( !validateResponses( responses ) )
			throw new RTDEException(new Outcome(null, Outcome.Code.ERROR_CM_APDU_SW), "Failed to get challenge response for CMD2, SW: " + responses[0].swBytes + ", " + responses[1].swBytes);
		
		// No comma follows the challenge, which ends the message.
		start.append( ByteUtils.byteArrayToString(responses[1].bytes) );

		return start.toString();
	}

	/****************************************************************************
	 * 																			*
	 *  Accessors																*
	 * 																			*
	 ****************************************************************************/

	public  final ParameterEF getParamEF() {
		return paramEF;
	}

	@Override
	public  final Directory getDirFile() {
		return activeDirectory;
	}

	@Override
	public  final String getVersion() {
		// Nothing is read from the card; the same text is returned each time.
		return ByteUtils.byteArrayToString( platformBytes );
	}
	
	@Override
	public  final ITSOShell getShellHeader() {
		return shell;
	}

	@Override
	public  final ITSOCardType getCardType() {
		return ITSOCardType.CMD2;
	}
}
