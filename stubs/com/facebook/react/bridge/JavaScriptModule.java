// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: a module that lives on
// the JavaScript side and that native code calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
