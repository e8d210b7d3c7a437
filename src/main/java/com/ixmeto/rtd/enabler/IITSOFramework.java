/*
 * Results and errors reach the callbacks instead of return values, and both product reads work on
 * the card that detectCard last selected.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;

/**
 * Card detection and product reading.
 */
public interface IITSOFramework {
    /**
     * Without a card, a false waitDetect reports ERROR_CM_NOT_PRESENT at once, while a true one
     * waits.
     */
    void detectCard(IDetectCardCallback callback, boolean waitDetect, String... channel);

    void getProducts(IITSOFrameworkCallback callback, DirEntry... products);

    /**
     * A null or empty list matches every entry.
     */
    void searchProducts(IITSOFrameworkCallback callback, int[] providerIdList, int[] productList, int[] appList);
}
