// Stand-in for React Native's com.facebook.react.bridge.Callback: a JavaScript function handed in
// with a call; the JavaScript side implements it.
package com.facebook.react.bridge;

public interface Callback {
  void invoke(Object... args);
}
