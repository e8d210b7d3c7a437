// Stand-in for react-native-splash-screen's org.devio.rn.splashscreen.SplashScreen: shows the
// app's launch screen over the activity in a dialog that the user cannot cancel.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

public class SplashScreen {
  public static void show(final Activity activity, final int themeResId, final boolean fullScreen) {
    activity.runOnUiThread(
        () -> {
          Dialog dialog = new Dialog(activity, themeResId);
          dialog.setContentView(com.norbetia.R.layout.launch_screen);
          dialog.setCancelable(false);
          if (fullScreen) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
          }
          dialog.show();
        });
  }
}
