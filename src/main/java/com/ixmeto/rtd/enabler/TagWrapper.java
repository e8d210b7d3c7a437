/*
 * Holds one Android tag technology and implements the common helper lifecycle on it. close logs
 * failures instead of throwing them. isConnected closes a tag it finds disconnected and answers
 * false on any error, so subclasses only add card-specific operations.
 */
package com.ixmeto.rtd.enabler;

import android.nfc.tech.TagTechnology;

import com.ixmeto.rtd.enabler.common.OtherUtils;
import com.ixmeto.rtd.enabler.types.card.APDUHelper;

import java.util.logging.Logger;

/**
 * Wrapper for concrete {@linkplain android.nfc.tech.TagTechnology TagTechnology}
 * classes.
 */
abstract class TagWrapper<T extends TagTechnology> implements APDUHelper {
	protected static final Logger logger = Logger.getLogger(TagWrapper.class.getName());
	
    private final T tag;

    public TagWrapper(T tag) {
        this.tag = tag;
    }

    public final T getTagTechnology() {
        return tag;
    }
    
    @Override
    public final void close() {
        try {
            tag.close();
        } catch(Exception e) {
            logger.severe("Failed to close tag");
            logger.severe(OtherUtils.getStackTrace(e));
        }
    }
    
    @Override
    public final boolean isConnected() {
        try {
            if(!tag.isConnected()) {
                // Closing at once releases the tag, so callers only ever see false afterwards.
                close();
                return false;
            }
        } catch(Exception e) {
            logger.warning("Failed call to isConnected");
            logger.warning(OtherUtils.getStackTrace(e));
            return false;
        }

        return true;
    }
    
    @Override
    public void invalidate() {
    }
}
