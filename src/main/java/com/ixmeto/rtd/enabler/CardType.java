package com.ixmeto.rtd.enabler;

/**
 * The kind of card a request or a card reader is about. Written by name in request XML and in the
 * card session's start message.
 */
public enum CardType {
    ITSO
}
