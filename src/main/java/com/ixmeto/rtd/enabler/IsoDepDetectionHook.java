package com.ixmeto.rtd.enabler;

import android.nfc.tech.IsoDep;

/**
 * Runs on a connected IsoDep card before its card type is determined.
 */
public interface IsoDepDetectionHook {
    void performPreDetection(IsoDep card);
}
