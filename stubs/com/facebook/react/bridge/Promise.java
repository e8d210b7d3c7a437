// Stand-in for React Native's com.facebook.react.bridge.Promise: the JavaScript side hands one in
// with a call and implements it; every reject form ends in the four-argument one.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface Promise {
  void resolve(@Nullable Object value);

  void reject(
      @Nullable String code,
      @Nullable String message,
      @Nullable Throwable throwable,
      @Nullable WritableMap userInfo);

  default void reject(String code, @Nullable String message) {
    reject(code, message, null, null);
  }

  default void reject(String code, @Nullable String message, @Nullable Throwable throwable) {
    reject(code, message, throwable, null);
  }

  default void reject(String code, @Nullable String message, WritableMap userInfo) {
    reject(code, message, null, userInfo);
  }
}
