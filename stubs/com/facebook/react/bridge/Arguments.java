// Stand-in for React Native's com.facebook.react.bridge.Arguments: makes the maps handed to the
// JavaScript side.
package com.facebook.react.bridge;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableNativeMap();
  }
}
