// Stand-in for React Native's com.facebook.react.ReactNativeHost: the bridge host. Its instance
// manager is made on first use, from the packages getPackages() lists at that time.
package com.facebook.react;

import android.app.Application;
import androidx.annotation.Nullable;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;
  private @Nullable ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
    }
    return mReactInstanceManager;
  }

  public abstract List<ReactPackage> getPackages();

  public abstract String getJSMainModuleName();

  public abstract boolean getUseDeveloperSupport();
}
