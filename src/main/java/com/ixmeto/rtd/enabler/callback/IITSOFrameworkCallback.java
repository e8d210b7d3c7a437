package com.ixmeto.rtd.enabler.callback;

import com.ixmeto.rtd.enabler.types.Outcome;
import com.ixmeto.rtd.enabler.types.itso.Product;

import java.util.List;

/**
 * Receives the products read by getProducts and searchProducts. Every method returns void, so
 * calls can be posted to another thread.
 */
public interface IITSOFrameworkCallback {
    /** The products read, in directory order; a product that failed to parse is left out. */
    void onProductsRead(List<Product> products);

    void onError(Outcome outcome);
}
