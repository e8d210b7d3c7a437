// Stand-in for React Native's com.facebook.react.bridge.ReadableMap: a JavaScript object handed to
// native code.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface ReadableMap {
  /** The string under the key, or null when the key is absent or null. */
  @Nullable
  String getString(String name);

  /** The boolean under the key; an absent or null key throws. */
  boolean getBoolean(String name);
}
