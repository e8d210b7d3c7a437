/*
 * Keeps one process-wide detector that tracks the cards found on readers, marks one of them as the
 * active card, and reports card arrivals, removals and errors to an optional callback. Subclasses
 * call addDetection and setDetected as cards appear. removeDetection drops a card and clears it as
 * active. getDetected hands back the active card, first refreshing it if it was invalidated.
 * getInstance throws until setInstance has installed a detector, and replacing a detector first
 * empties the old one. Mutating methods lock on the detector, while the card list has its own lock
 * so that snapshots can be taken without the detector lock.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.RTDEException;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

abstract class CardDetector {
	/**
	 * Volatile so that getInstance can read it without a lock while setInstance writes it under
	 * the class lock.
	 */
	private static volatile CardDetector instance = null;
    
    private final AtomicReference<IDetectCardCallback> callback = new AtomicReference<IDetectCardCallback>();
    private final AtomicReference<CardReaderBase> detected = new AtomicReference<CardReaderBase>();
    /**
     * Synchronized on its own because snapshot copies it without holding the detector's lock.
     */
    private final List<CardReaderBase> detections = Collections.synchronizedList(new ArrayList<CardReaderBase>());
    private final Logger logger = Logger.getLogger(CardDetector.class.getName());
    
    protected CardDetector() {
    }
    
    protected static CardDetector getInstance() {
    	CardDetector current = instance;
    	if(current == null) {
    		throw new IllegalStateException("Card factory not initialised");
    	}
        
		return current;
    }

    /**
     * The old detector is cleared while it is still the installed instance, so its own callback
     * receives the removal notices for its ITSO cards before it is dropped.
     */
    static synchronized void setInstance(CardDetector cardDetector) {
    	if(instance != null) {
    		instance.clearDetections();
    	}

    	instance = cardDetector;
    }
    
    synchronized void clearDetections() {
    	// Iterates over a copy because removeDetection takes entries out of detections, which
    	// would break a direct iteration; the callback is cleared only afterwards, so the removal
    	// notices still reach it.
    	for(CardReaderBase d : new ArrayList<CardReaderBase>(detections)) {
    		/* atomically set detected to null */
    		removeDetection(d);
    	}
    	detections.clear();
        detected.set(null);
    	callback.set(null);
    }
    
    /**
     * Sets a customer specified callback for handling card operations.
     */
    final synchronized void setCallback(IDetectCardCallback callback) {
        this.callback.set(callback);
    }
    
    /**
     * @param toRemove the card to remove
     */
    final synchronized void removeDetection(CardReaderBase toRemove) {
    	// only remove if we're the active card
        detected.compareAndSet(toRemove, null);
        
        // remove returns false for a card that is not listed, so a repeated removal logs and
        // notifies nothing.
        if(detections.remove(toRemove)) {
            logger.info("removed " + toRemove + " (reader \"" + toRemove.getReaderId() + "\") from " + this);
            CardDetector cardDetector = CardDetector.getInstance();
            IDetectCardCallback detectionCallback = cardDetector.callback.get();
            
            // The callback is read from the installed singleton, and only ITSO cards produce an
            // onCardRemoved notice.
            if(toRemove instanceof ITSOCard && detectionCallback != null) {
                detectionCallback.onCardRemoved(((ITSOCard)toRemove).getCardInformation());
            }
        }
    }
    
    /**
     * @param toAdd Card to add
     */
    protected final synchronized void addDetection(CardReaderBase toAdd) {
        // There is no duplicate check, so a card added twice is listed twice and needs two
        // removals before it is gone.
        detections.add(toAdd);
        logger.info("added " + toAdd + " (reader \"" + toAdd.getReaderId() + "\") to " + this);
        
        IDetectCardCallback detectionCallback = this.callback.get();
        
        if(detectionCallback != null) {
            detectionCallback.onCardDetected(((ITSOCard)toAdd).getCardInformation());
        }
    }

    final synchronized void notifyError(RTDEException re) {
        logger.severe("Error while connecting with card");
        logger.severe(OtherUtils.getStackTrace(re));

        IDetectCardCallback detectionCallback = this.callback.get();
        
        if(detectionCallback != null) {
            detectionCallback.onCardDetectionError(re.getOutcome().getCode());
        }
    }

    /**
     * Returns null when there is no active card or it is no longer connected. An invalidated card
     * is refreshed first; a not-present failure during that refresh still returns the card, and
     * any other error propagates.
     */
    final synchronized CardReaderBase getDetected() throws RTDEException {
    	CardReaderBase curr = detected.get();
        
        if(curr != null && curr.isConnected()) {
            if(curr.isInvalidated()) {
                try {
                    curr.refreshCard();
                } catch(RTDEException re) {
                    // a card that has gone away is not an error here
                    if(re.getOutcome().getCode() != Outcome.Code.ERROR_CM_NOT_PRESENT) {
                        throw re;
                    }
                }
            }
            
            return curr;
        }

        return null;
    }
    
    /**
     * Only marks the active card; it does not add the card to detections.
     */
    protected final synchronized void setDetected(CardReaderBase c) {
        detected.set(c);
        logger.fine("Detected card set to " + c);
    }
    
    private List<CardReaderBase> snapshot() {
        List<CardReaderBase> retVal = null;
        
        // Copying a synchronized list must hold the list's own lock, otherwise a concurrent add or
        // remove could break the copy.
        synchronized(detections) {
            retVal = new ArrayList<CardReaderBase>(detections);
        }
        return retVal;
    }
    
    /**
     * Returns the connected cards whose reader is in {@code readerIds} when
     * {@code sort} is true, or whose reader is not in it otherwise.
     */
    protected final List<CardReaderBase> getConnected(boolean sort, String... readerIds) {
        // build the connected cards
        List<CardReaderBase> connected = new ArrayList<CardReaderBase>();
        // With readers "A" and "B" each holding a connected card, passing sort=true and "A"
        // returns only the card on A, while sort=false and "A" returns only the card on B.
        // sort=false with no ids returns every connected card.
        List<String> rIdsList = Arrays.asList(readerIds);
        
        for(CardReaderBase d : snapshot()) {
        	if(d.isConnected()) {
				if(sort) {
					if (rIdsList.contains(d.getReaderId())) {
						connected.add(d);
					}
				} else if(!rIdsList.contains(d.getReaderId())) {
					connected.add(d);
				}
			}
		}
        
        return connected;
    }
    
    protected final <T extends CardReaderBase> List<T> getConnected(Class<T> c, boolean sort, String... readerIds) {
        List<T> activeCards = null;
        List<CardReaderBase> ret = getConnected(sort, readerIds);
        activeCards = new ArrayList<T>(ret.size());
        
        for(CardReaderBase card : ret) {
            // Cards of any other type are dropped, and the order of the unfiltered list is kept.
            if(c.isInstance(card)) {
                activeCards.add(c.cast(card));
            }
        }
        
        return activeCards;
    }
}
