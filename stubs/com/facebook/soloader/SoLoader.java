// Stand-in for com.facebook.soloader.SoLoader: loads React Native's native libraries. The stand-in
// host needs none, so init only records what it was given.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
  private static Context sContext;
  private static ExternalSoMapping sExternalSoMapping;

  public static void init(Context context, ExternalSoMapping externalSoMapping) {
    sContext = context;
    sExternalSoMapping = externalSoMapping;
  }
}
