// Stand-in for com.facebook.soloader.SoLoader: loads React Native's native libraries. The stand-in
// host needs none, so init does nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  public static void init(Context context, ExternalSoMapping externalSoMapping) {}
}
