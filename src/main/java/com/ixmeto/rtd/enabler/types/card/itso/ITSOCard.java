package com.ixmeto.rtd.enabler.types.card.itso;

import com.ixmeto.rtd.enabler.CardType;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.CardReaderBase;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;
import com.ixmeto.rtd.enabler.types.card.CardInformation;
import com.ixmeto.rtd.enabler.types.itso.CyclicLog;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.IPEDirEntry;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;
import com.ixmeto.rtd.enabler.types.itso.LogDirEntry;
import com.ixmeto.rtd.enabler.types.itso.Product;
import com.ixmeto.rtd.enabler.types.itso.ipe.IPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Outline for functionality of various types of ITSO card.
 */
public abstract class ITSOCard extends CardReaderBase
{
	/**
	 * product cache
	 */
	private final List<Product> productCache = new ArrayList<Product>();
	
	private final Logger logger = Logger.getLogger(ITSOCard.class.getName());
	
	/**
	 * Constructor
	 * @param helper APDU helper
	 * @param id identifier
	 */
	public ITSOCard( final APDUHelper helper, final String id )
	{
		super( helper, CardType.ITSO, id );
	}
	
	/**
	 * Get card information
	 * @return card information
	 */
	public CardInformation getCardInformation()
	{
		final CardInformation ci = new CardInformation( this );
		return ci;
	}
	
	/**
	 * Get sector size of card
	 * @param itsoSectorNum sector number
	 * @return sector size
	 */
	public int getSectorSize( final int itsoSectorNum )
	{
		// Size comes from the shell header, so every sector number gives the same value.
		return getShellHeader().getSectorSize();
	}
	
	/**
	 * Reads the shell and version, then the directories and product cache
	 * @throws RTDEException
	 */
	@Override
	protected final void readCard() throws RTDEException
	{
		readCardData();
		refreshCardData();
	}
	
	/**
	 * Refresh card data
	 * @throws RTDEException
	 */
	@Override
	public synchronized void refreshCardData() throws RTDEException
	{
		// Emptying the cache makes the next readProduct resize it from the current shell header
		// and read every product from the card again.
		productCache.clear();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ixmeto.rtd.enabler.CardReaderBase#getRTDId()
	 */
	@Override
	public final String getRTDId()
	{
		return getShellHeader().getISRN();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixmeto.rtd.enabler.CardReaderBase#isSupportedByRTD()
	 */
	@Override
	public final boolean isSupportedByRTD()
	{
		return getCardType().isSupportedByRTD();
	}
	
	/**
	 * Reads the product at the given directory index
	 * @param dirIndex directory index
	 * @return product or null if the product could not be parsed
	 * @throws RTDEException this is thrown on error
	 */
	public synchronized final Product readProduct( final int dirIndex ) throws RTDEException
	{
		
		// The cache is sized on first use to the shell's directory entry count, one null slot per
		// entry, so get() and set() below can index it by entry index.
		if( productCache.size() == 0 )
		{
			for( int i = 0; i < getShellHeader().getNumDirEntries(); i++ )
			{
				productCache.add( null );
			}
		}
		
		final DirEntry dirEntry = getDirFile().getDirEntry( dirIndex );
		
		if( dirEntry == null )
		{
			throw new NullPointerException( "Dir entry cannot be null" );
		}
		// A null slot means the entry has not been read yet or its last parse failed; both cases
		// read from the card.
		if( productCache.get( dirEntry.getIndex() ) != null )
		{
			logger.info( "Returning cached IPE for Dir Entry " + dirEntry.getIndex() );
			return productCache.get( dirEntry.getIndex() );
		}
		
		logger.info( "Reading TYP" + dirEntry.getTYP() + " IPE (Dir Entry " + dirEntry.getIndex() + ")..." );
		
		int nextSector = dirEntry.getIPEStartingSector();
		
		// SCT holds one entry per sector at index sector - 1. An entry equal to its own sector
		// ends the chain, so only the log message differs here.
		if( getDirFile().getSct() != null && getDirFile().getSct().length >= nextSector )
		{
			if( getDirFile().getSct()[ nextSector - 1 ] != nextSector )
			{
				logger.info( "First sector of IPE is " + nextSector + ", next is sector " + getDirFile().getSct()[ nextSector - 1 ] );
			} else
			{
				logger.info( "IPE is in sector " + nextSector );
			}
		} else
		{
			logger.info( "IPE is in sector " + nextSector );
		}
		
		final List<byte[]> sectors = new ArrayList<byte[]>();
		
		sectors.add( readSector( nextSector ) );
		if( getDirFile().getSct() != null )
		{
			
			if( getDirFile().getSct().length >= nextSector )
			{
				// Follow the sector chain until it points back to the current sector
				int currentSector = nextSector;
				nextSector = getDirFile().getSct()[ currentSector - 1 ];
				// The chain stops at a self-pointing entry or at any sector number of numSectors -
				// 2 or above. For example, with 16 sectors, links to 14 and 15 are never followed.
				// It also stops once it has read one sector per SCT entry (a cycle).
				while( ( nextSector != currentSector ) && ( nextSector < ( getShellHeader().getNumSectors() - 2 ) ) && ( sectors.size() < getDirFile().getSct().length ) )
				{
					// Zero or negative links end the chain without reading; only zero is treated
					// as an error below.
					if( nextSector <= 0 )
					{
						break;
					}
					logger.info( "Reading sector " + nextSector + " of IPE, next is sector " + getDirFile().getSct()[ nextSector - 1 ] );
					sectors.add( readSector( nextSector ) );
					
					currentSector = nextSector;
					nextSector = getDirFile().getSct()[ currentSector - 1 ];
					
				}
				// A zero link is accepted for TYP 34 entries, which are parsed as a cyclic log.
				if( ( nextSector == 0 ) && ( dirEntry.getTYP() != LogDirEntry.TYP ) )
				{
					throw new RTDEException( new Outcome( null, Outcome.Code.ERROR_CM_IO ), "IPE had next SCT entry of 0" );
					
				}
			}
		}
		
		try
		{
			
			if( dirEntry.getTYP() != LogDirEntry.TYP )
			{
				// Only parsed products are cached; see the catch below.
				final IPE ipe = IPE.getInstance( (IPEDirEntry)dirEntry, sectors );
				productCache.set( dirEntry.getIndex(), ipe );
				return ipe;
					
			}
			
			// On CMD7 the log is read as one sector and split into two 48 byte parts
			if(getCardType().equals( ITSOCardType.CMD7 ))
			{
				// Only the first sector read is used. A sector shorter than 48 bytes makes
				// copyOfRange throw ArrayIndexOutOfBoundsException, which is caught below. 48 to
				// 95 bytes leave the second part zero-padded, and bytes past 96 are dropped.
				final byte[] lastSector = sectors.get( 0 );
				final byte[] firstSectionCopy = Arrays.copyOfRange( lastSector, 0, 48 );
				final byte[] secondSectionCopy = Arrays.copyOfRange( lastSector, 48, 96 );
				sectors.clear();
				sectors.add( firstSectionCopy );
				sectors.add( secondSectionCopy );
			}
			
			final CyclicLog log = new CyclicLog( (LogDirEntry)dirEntry, sectors );
			
			// A log without a current record is still cached and returned.
			if( log.getCurrentRecord() == null )
			{
				logger.severe( "Failed to parse records for log" );
			}
			
			productCache.set( dirEntry.getIndex(), log );
			return log;

		} catch( final IndexOutOfBoundsException ex )
		{
			// Nothing is cached on this path, so a later call reads the sectors again.
			logger.severe( "Failed to parse product" );
			logger.severe( OtherUtils.getStackTrace( ex ) );
			return null;
		}
		
	}
	
	/**
	 * Get directory file
	 * @return file
	 */
	public abstract Directory getDirFile();
	
	/**
	 * Get shell header
	 * @return shell header
	 */
	public abstract ITSOShell getShellHeader();
	
	/**
	 * Read sector
	 * @param sector sector number
	 * @return sector data
	 * @throws RTDEException this is thrown on error
	 */
	public abstract byte[] readSector( int sector ) throws RTDEException;
	
	/**
	 * Get card version
	 * @return card version
	 */
	public abstract String getVersion();
	
	/**
	 * Get card type
	 * @return card type
	 */
	public abstract ITSOCardType getCardType();
	
	/**
	 * filler
	 */
	static final byte[] filler = { 0, ( byte )0xA5, 0x5A, ( byte )0xA5, 0x5A, ( byte )0xA5, 0x5A, ( byte )0xA5 };
	
	
			
}
