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
        START
    }

    public enum Code {
        DENIED_PARAMETER_VALIDATION,
        ERROR_CM_APDU_SW,
        ERROR_CM_IO,
        ERROR_CM_NOT_PRESENT,
        ERROR_CM_UNSUPPORTED,
        ERROR_RTD_CARD_NOT_SUPPORTED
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
