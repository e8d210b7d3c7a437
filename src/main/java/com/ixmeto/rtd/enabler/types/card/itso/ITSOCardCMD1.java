/*
 * Models an ITSO CMD1 card on Mifare Classic 1K. The constructor runs refreshCard, so the card is
 * read as soon as the object is created. refreshCardData clears the inherited product cache, then
 * parses sectors 14 and 15 as directories and keeps the newer one. getDirFile hands that directory
 * to ITSOCard.readProduct.
 */
package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.MifareClassicHelper;
import com.ixmeto.rtd.enabler.types.itso.Directory;

import java.util.logging.Logger;

/**
 * ITSO CMD1 (Mifare Classic 1K) card.
 */
public final class ITSOCardCMD1 extends ITSOCardMifareClassic
{
	private Logger logger = Logger.getLogger(ITSOCardCMD1.class.getName());
	
	/**
	 * Set only by refreshCardData and null until it first succeeds.
	 */
	private Directory dirFile;
	
	/**
	 *{@inheritDoc }
	 */
	@Override
	public final byte[] readSector( int sector ) throws RTDEException
	{
		return super.readSector( sector );
	}
		
	/**
	 * Constructor
	 * @param helper APDU helper
	 * @param id identifier
	 * @throws RTDEException this is thrown on error
	 */
	public ITSOCardCMD1( final MifareClassicHelper helper, final String id ) throws RTDEException
	{
		super( helper, id );
		logger.info( "Checking if card is CMD1 (Mifare Classic 1K)..." );
		refreshCard();
		logger.info( "Card is CMD1." );
		
		
	}
	
	/**
	 *{@inheritDoc }
	 */
	@Override
	public final ITSOCardType getCardType()
	{
		return ITSOCardType.CMD1;
	}
	
	/**
	 *{@inheritDoc }
	 */
	@Override
	public final Directory getDirFile()
	{
		return this.dirFile;
	}
	
	@Override
	public final void refreshCardData() throws RTDEException
	{
		// Clears the product cache first, so products read under a replaced directory are not
		// returned later.
		super.refreshCardData();
		
		try
		{
			/**
			 * Directory files are in sectors 14 and 15; the newer one is used
			 */
			final Directory tmpDir14 = new Directory( getShellHeader(), readSector( 14 ), 0, false );
			final Directory tmpDir15 = new Directory( getShellHeader(), readSector( 15 ), 0, false );
			// If isNewerThan returns false, which includes a tie, the sector 15 copy is used.
			final boolean dir14isNewer = tmpDir14.isNewerThan( tmpDir15 );
			if( dir14isNewer )
			{
				this.dirFile = tmpDir14;
			}
			else
			{
				this.dirFile = tmpDir15;
			}
			
			 this.dirFile.setShellBlocked( getShellHeader());

		}
		
		catch( IndexOutOfBoundsException ex )
		{
			// A parse failure becomes an RTDEException, and dirFile keeps its previous value.
			throw new RTDEException( new Outcome( null, Outcome.Code.ERROR_CM_UNSUPPORTED ), "Failed to parse directory files for Mifare 1K", ex );
		}
	}
	

}
