// Stand-in for Expo's expo.modules.ApplicationLifecycleDispatcher: passes the application's
// creation and configuration changes on to the linked Expo modules' listeners. No Expo module is
// linked here (PackageList lists none), so there is no listener to pass them to.
package expo.modules;

import android.app.Application;
import android.content.res.Configuration;

public class ApplicationLifecycleDispatcher {
  public static void onApplicationCreate(Application application) {}

  public static void onConfigurationChanged(Application application, Configuration newConfig) {}
}
