// Stand-in for React Native's com.facebook.react.bridge.WritableMap: a map native code fills to
// hand to the JavaScript side.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface WritableMap extends ReadableMap {
  void putString(String key, @Nullable String value);

  void putBoolean(String key, boolean value);

  void putMap(String key, @Nullable ReadableMap value);
}
