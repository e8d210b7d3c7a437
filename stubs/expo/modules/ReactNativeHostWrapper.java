// Stand-in for Expo's expo.modules.ReactNativeHostWrapper: wraps the app's React Native host and
// passes every call on to it, so the wrapped host builds the one instance manager.
package expo.modules;

import android.app.Application;
import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import java.util.List;

public class ReactNativeHostWrapper extends ReactNativeHost {
  private final ReactNativeHost mHost;

  public ReactNativeHostWrapper(Application application, ReactNativeHost host) {
    super(application);
    mHost = host;
  }

  /** The new-architecture host; the app runs the bridge host, so nothing is asked of it. */
  public static ReactHost createReactHost(Context context, ReactNativeHost reactNativeHost) {
    return new ReactHost() {};
  }

  @Override
  public ReactInstanceManager getReactInstanceManager() {
    return mHost.getReactInstanceManager();
  }

  @Override
  public List<ReactPackage> getPackages() {
    return mHost.getPackages();
  }

  @Override
  public String getJSMainModuleName() {
    return mHost.getJSMainModuleName();
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return mHost.getUseDeveloperSupport();
  }
}
