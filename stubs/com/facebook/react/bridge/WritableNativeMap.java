// Stand-in for React Native's com.facebook.react.bridge.WritableNativeMap: the real one is backed
// by a native library a JVM cannot load; this one is a plain Java map.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;
import java.util.NoSuchElementException;

public class WritableNativeMap extends HashMap<String, Object> implements WritableMap {
  @Override
  public @Nullable String getString(String name) {
    return (String) get(name);
  }

  @Override
  public boolean getBoolean(String name) {
    Object value = get(name);
    if (value == null) {
      throw new NoSuchElementException("No such key: " + name);
    }
    return (Boolean) value;
  }

  @Override
  public void putString(String key, @Nullable String value) {
    put(key, value);
  }

  @Override
  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  @Override
  public void putMap(String key, @Nullable ReadableMap value) {
    put(key, value);
  }
}
