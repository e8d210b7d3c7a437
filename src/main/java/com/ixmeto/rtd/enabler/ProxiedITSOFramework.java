/*
 * Overrides three ITSOFramework entry points so each callback is swapped for the object returned
 * by OrientationUtils.getProxy for its callback interface before the superclass runs. All other
 * arguments pass through unchanged. detectCard wraps only a non-null callback, while getProducts
 * and searchProducts hand the callback to getProxy as received.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.IDetectCardCallback;
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback;
import com.ixmeto.rtd.enabler.common.OrientationUtils;
import com.ixmeto.rtd.enabler.types.itso.DirEntry;

/**
 * Wraps the supplied callbacks in proxies before handing them to the framework.
 */
final class ProxiedITSOFramework extends ITSOFramework {

    @Override
    public final void detectCard(IDetectCardCallback callback, boolean waitDetect, String... channel) {
        // A null callback skips getProxy and reaches super.detectCard as null.
        if (callback != null) {
            callback = OrientationUtils.getProxy(IDetectCardCallback.class, callback);
        }
        super.detectCard(callback, waitDetect, channel);
    }

    @Override
    public final void getProducts(IITSOFrameworkCallback callback, DirEntry... products) {
        super.getProducts(OrientationUtils.getProxy(IITSOFrameworkCallback.class, callback), products);
    }

    @Override
    public final void searchProducts(IITSOFrameworkCallback callback, int[] providerIdList, int[] productList, int[] appList) {
        super.searchProducts(OrientationUtils.getProxy(IITSOFrameworkCallback.class, callback), providerIdList, productList, appList);
    }
}
