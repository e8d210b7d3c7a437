// Stand-in for React Native's com.facebook.react.ReactInstanceManager: builds the one
// ReactApplicationContext, makes each package's native modules and view managers once and keeps
// them by name, and hands the host activity's lifecycle and new intents to the context.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.annotation.Nullable;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
  private final ReactApplicationContext mReactContext;
  private final Map<String, NativeModule> mNativeModules = new HashMap<>();
  private final Map<String, ViewManager<?, ?>> mViewManagers = new HashMap<>();

  ReactInstanceManager(Application application, List<ReactPackage> packages) {
    mReactContext = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
        mNativeModules.put(module.getName(), module);
      }
      for (ViewManager<?, ?> viewManager : reactPackage.createViewManagers(mReactContext)) {
        mViewManagers.put(viewManager.getName(), viewManager);
      }
    }
  }

  public @Nullable ReactContext getCurrentReactContext() {
    return mReactContext;
  }

  /** The native module of that name, as the JavaScript side finds it; null if none. */
  public @Nullable NativeModule getNativeModule(String name) {
    return mNativeModules.get(name);
  }

  /** The view manager of that name, as the JavaScript side finds it; null if none. */
  public @Nullable ViewManager<?, ?> getViewManager(String name) {
    return mViewManagers.get(name);
  }

  public void onHostResume(Activity activity) {
    mReactContext.onHostResume(activity);
  }

  public void onHostPause(Activity activity) {
    mReactContext.onHostPause();
  }

  public void onHostDestroy(Activity activity) {
    // A destroyed activity that another one has already replaced leaves the context alone.
    if (activity == mReactContext.getCurrentActivity()) {
      mReactContext.onHostDestroy();
    }
  }

  public void onNewIntent(Intent intent) {
    mReactContext.onNewIntent(intent);
  }
}
