package com.ixmeto.rtd.enabler.types;

/**
 * A failure of an SDK operation, carrying the {@link Outcome} that reports it.
 */
public class RTDEException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Outcome outcome;

    public RTDEException(Outcome outcome, String message) {
        super(message);
        this.outcome = outcome;
    }

    public RTDEException(Outcome outcome, String message, Throwable cause) {
        super(message, cause);
        this.outcome = outcome;
    }

    public Outcome getOutcome() {
        return outcome;
    }
}
