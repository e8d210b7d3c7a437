// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the context the native
// modules share. It holds the current activity, hands the host activity's lifecycle and new
// intents to the modules' listeners, and hands device events to whatever plays the JavaScript side.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
  /** What plays the JavaScript side: it receives each event emitted through RCTDeviceEventEmitter. */
  public interface DeviceEventListener {
    void onDeviceEvent(String eventName, @Nullable Object data);
  }

  private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners =
      new CopyOnWriteArraySet<>();
  private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners =
      new CopyOnWriteArraySet<>();
  private @Nullable Activity mCurrentActivity;
  private volatile @Nullable DeviceEventListener mDeviceEventListener;

  public ReactContext(Context base) {
    super(base);
  }

  /** Sets what plays the JavaScript side; with none set, emitted events are dropped. */
  public void setDeviceEventListener(@Nullable DeviceEventListener listener) {
    mDeviceEventListener = listener;
  }

  /** The JavaScript module of that interface; RCTDeviceEventEmitter is the one here. */
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    if (jsInterface != RCTDeviceEventEmitter.class) {
      throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
    }
    RCTDeviceEventEmitter emitter =
        (eventName, data) -> {
          DeviceEventListener listener = mDeviceEventListener;
          if (listener != null) {
            listener.onDeviceEvent(eventName, data);
          }
        };
    return jsInterface.cast(emitter);
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    mLifecycleEventListeners.add(listener);
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  /** The last resumed activity, until it is destroyed. */
  public @Nullable Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostResume();
    }
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostPause();
    }
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : mLifecycleEventListeners) {
      listener.onHostDestroy();
    }
    mCurrentActivity = null;
  }

  public void onNewIntent(Intent intent) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onNewIntent(intent);
    }
  }
}
