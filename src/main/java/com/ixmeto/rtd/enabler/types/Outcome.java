package com.ixmeto.rtd.enabler.types;

import java.io.Serializable;

/**
 * The result of an SDK operation: the stage it reached ({@link State}, null where no stage
 * applies, as for card errors), a {@link Code} and an optional description.
 */
public class Outcome implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The stage an operation reached. */
    public enum State {
        /** Refused before any card or network work, by the request's own validation. */
        START,
        /** Ended in the exchange with the download server, before any card session. */
        REQUEST,
        /** Ended in the card session the download server drives. */
        DOWNLOAD
    }

    public enum Code {
        /** Done: carried out, or answered by the server. */
        SUCCESS,
        /** Accepted by the server, to be carried out when the card is next presented. */
        PENDING,
        /** The server had nothing to carry out on the card. */
        NO_TRANSACTION,
        DENIED_PARAMETER_VALIDATION,
        DENIED_ISRN_INVALID,
        DENIED_PRODUCT_INVALID,
        DENIED_BLOCKED_ORIGINATOR,
        DENIED_UNKNOWN_ORIGINATOR,
        DENIED_VGXREF_REQUIRED,
        DENIED_XML_INVALID,
        DENIED_PRODUCT_UNSUITABLE_FOR_CM,
        DENIED_PRODUCT_UNKNOWN,
        DENIED_ALREADY_CARRIED_OUT,
        DENIED_REQUEST_ID_INVALID,
        DENIED_DUPLICATE_REQUEST_ID,
        ERROR_CM_APDU_SW,
        ERROR_CM_IO,
        ERROR_CM_NOT_PRESENT,
        ERROR_CM_UNSUPPORTED,
        ERROR_RTD_CARD_NOT_SUPPORTED,
        ERROR_RTD_CARD_BLOCKED,
        ERROR_RTD_CARD_CORRUPT,
        ERROR_RTD_CARD_EXPIRED,
        ERROR_RTD_ISAM_ALLOCATION,
        ERROR_RTD_ISAM,
        ERROR_RTD_NOT_ALL_REQUESTS_PERFORMED,
        ERROR_RTD_REPRESENT,
        ERROR_RTD_REQUEST_DETAILS_REQUIRED,
        ERROR_RTD_UNSPECIFIED,
        /** No network, or the download server could not be reached or answered out of protocol. */
        ERROR_RTD_NETWORK,
        /** The server's answer could not be understood. */
        ERROR_RTD_SERVER
    }

    private final State state;
    private final Code code;
    private final String description;

    public Outcome(State state, Code code) {
        this(state, code, null);
    }

    public Outcome(State state, Code code, String description) {
        this.state = state;
        this.code = code;
        this.description = description;
    }

    public State getState() {
        return state;
    }

    public Code getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "Outcome [state=" + state + ", code=" + code
                + (description == null ? "" : ", description=" + description) + "]";
    }
}
