// Stand-in for React Native's com.facebook.react.bridge.NativeModule: a native module that the
// JavaScript side reaches by its name.
package com.facebook.react.bridge;

import androidx.annotation.NonNull;

public interface NativeModule {
  @NonNull
  String getName();
}
