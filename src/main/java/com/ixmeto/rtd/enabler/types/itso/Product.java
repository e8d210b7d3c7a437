package com.ixmeto.rtd.enabler.types.itso;

/**
 * Something read from the card for one directory entry: an IPE or a cyclic log.
 */
public interface Product {
    DirEntry getDirEntry();
}
