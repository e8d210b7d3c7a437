// Stand-in for React Native's com.facebook.react.modules.core.DeviceEventManagerModule: only its
// RCTDeviceEventEmitter, the JavaScript module that receives native events (see
// ReactContext.getJSModule).
package com.facebook.react.modules.core;

import androidx.annotation.Nullable;
import com.facebook.react.bridge.JavaScriptModule;

public final class DeviceEventManagerModule {
  private DeviceEventManagerModule() {}

  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, @Nullable Object data);
  }
}
