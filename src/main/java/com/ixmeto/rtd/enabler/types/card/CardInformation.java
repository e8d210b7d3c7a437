/*
 * Snapshots an ITSOCard into a value object: the constructor reads each of the card's five getters
 * once, and the getters here return those stored results without further work.
 */
package com.ixmeto.rtd.enabler.types.card;

import com.ixmeto.rtd.enabler.types.card.itso.ITSOCard;
import com.ixmeto.rtd.enabler.types.card.itso.ITSOCardType;
import com.ixmeto.rtd.enabler.types.itso.Directory;
import com.ixmeto.rtd.enabler.types.itso.ITSOShell;

import java.io.Serializable;

/**
 * What a card showed when it was read: its RTD id (the ISRN), kind, version, shell and active
 * directory. The directory's entries are what getProducts takes.
 */
public class CardInformation implements Serializable {
    private final String rtdId;
    private final ITSOCardType cardType;
    private final String version;
    private final ITSOShell shell;
    private final Directory directory;

    /**
     * A null card throws NullPointerException on the first getter call.
     */
    public CardInformation(ITSOCard card) {
        this.rtdId = card.getRTDId();
        this.cardType = card.getCardType();
        this.version = card.getVersion();
        this.shell = card.getShellHeader();
        this.directory = card.getDirFile();
    }

    public String getRTDId() {
        return rtdId;
    }

    public ITSOCardType getCardType() {
        return cardType;
    }

    public String getVersion() {
        return version;
    }

    public ITSOShell getShell() {
        return shell;
    }

    /**
     * For a CMD4 card the directory holds one entry, which is null when all five entry bytes are
     * zero.
     */
    public Directory getDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        // Shell and directory are left out of the text.
        return "CardInformation [RTDId=" + rtdId + ", cardType=" + cardType + ", version=" + version + "]";
    }
}
