// Stand-in for React Native's com.facebook.react.bridge.ReactContextBaseJavaModule: a native module
// that holds the React context and reads the current activity from it.
package com.facebook.react.bridge;

import android.app.Activity;
import androidx.annotation.Nullable;
import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  private final ReactApplicationContext mReactApplicationContext;

  public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    mReactApplicationContext = reactContext;
  }

  /** The constants the JavaScript side reads from the module; none unless a module gives some. */
  public @Nullable Map<String, Object> getConstants() {
    return null;
  }

  protected @Nullable final Activity getCurrentActivity() {
    return mReactApplicationContext.getCurrentActivity();
  }
}
