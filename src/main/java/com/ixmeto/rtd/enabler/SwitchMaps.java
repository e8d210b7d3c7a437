/*
 * Holds three static int tables that turn the ordinal of a ResponseMessage.UpdateOutcome,
 * TransactionEngine.SessionStatus or DownloadMode constant into a small index starting at 1. A
 * lookup such as updateOutcomeMap[outcome.ordinal()] gives a value fit for a switch, and a 0 means
 * the constant has no entry. The tables are filled once, in the static initializer, before any
 * code in this package reads them. Every assignment sits in its own try block, so a constant
 * missing from the enum at run time leaves just its slot at 0.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.types.response.ResponseMessage;

// Lookup tables mapping enum ordinals to switch case indices
final class SwitchMaps {
    /**
     * Sized to the enum's constant count, so any ordinal is a valid index; unset entries stay at
     * Java's default of 0.
     */
    static final int[] updateOutcomeMap = new int[ResponseMessage.UpdateOutcome.values().length];
    static final int[] sessionStatusMap;
    static final int[] downloadModeMap;

    static {
        try {
            // NoSuchFieldError is thrown when the enum loaded at run time lacks this constant;
            // catching it per entry keeps the remaining entries being filled. For example, if
            // REQUEST_ACCEPTED_COMPLETE has ordinal 0, slot 0 holds 1.
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_ACCEPTED_COMPLETE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_ACCEPTED_IN_PROGRESS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_ISRN_INVALID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_INVALID.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_BLOCKED_ORIGINATOR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_UNKNOWN_ORIGINATOR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_VGXREF_REQUIRED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_XML_INVALID.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_UNSUITABLE_FOR_CM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_PRODUCT_UNKNOWN.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_ALREADY_CARRIED_OUT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_REQUEST_ID_INVALID.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            updateOutcomeMap[ResponseMessage.UpdateOutcome.REQUEST_DENIED_DUPLICATE_REQUEST_ID.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            // UNKNOWN takes 14, the last index, so the update outcome indexes run 1 to 14 with
            // none repeated.
            updateOutcomeMap[ResponseMessage.UpdateOutcome.UNKNOWN.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}

        // The final field is assigned here, before its entries are written, because the
        // assignments below index into this array.
        sessionStatusMap = new int[TransactionEngine.SessionStatus.values().length];
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.CARD_BLOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.CARD_CORRUPT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.CARD_EXPIRED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.CARD_NOT_SUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.COMPLETE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.ISAM_ALLOCATION_ERROR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.ISAM_ERROR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.NOT_ALL_REQUESTS_PERFORMED.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.NO_TRANSACTION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.REPRESENT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            sessionStatusMap[TransactionEngine.SessionStatus.REQUEST_DETAILS_REQUIRED.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            // UNSPECIFIED ends the session status indexes at 12, in the same one-entry-per-try
            // pattern as above.
            sessionStatusMap[TransactionEngine.SessionStatus.UNSPECIFIED.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}

        // DownloadMode gets two entries, 1 and 2; any other DownloadMode constant keeps 0.
        downloadModeMap = new int[DownloadMode.values().length];
        try {
            downloadModeMap[DownloadMode.DOWNLOAD_ANY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            downloadModeMap[DownloadMode.DOWNLOAD_SPECIFIC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
