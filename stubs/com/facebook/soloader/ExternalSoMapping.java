// Stand-in for SoLoader's com.facebook.soloader.ExternalSoMapping: maps library names onto the
// merged native libraries they live in.
package com.facebook.soloader;

public interface ExternalSoMapping {}
