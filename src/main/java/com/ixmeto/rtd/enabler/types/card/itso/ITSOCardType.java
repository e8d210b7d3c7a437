package com.ixmeto.rtd.enabler.types.card.itso;

/**
 * The kinds of ITSO card. Only CMD2 and CMD7 take part in a download session: they are the ones
 * that add card data and a challenge to the start message.
 */
public enum ITSOCardType {
    CMD1(false), CMD2(true), CMD3(false), CMD4(false), CMD7(true);

    private final boolean supportedByRTD;

    ITSOCardType(boolean supportedByRTD) {
        this.supportedByRTD = supportedByRTD;
    }

    public boolean isSupportedByRTD() {
        return supportedByRTD;
    }
}
