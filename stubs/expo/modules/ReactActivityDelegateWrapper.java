// Stand-in for Expo's expo.modules.ReactActivityDelegateWrapper: wraps the activity's React
// delegate and passes the activity's lifecycle on to it.
package expo.modules;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class ReactActivityDelegateWrapper extends ReactActivityDelegate {
  private final ReactActivityDelegate mDelegate;

  public ReactActivityDelegateWrapper(
      ReactActivity activity, boolean isNewArchitectureEnabled, ReactActivityDelegate delegate) {
    // Only the five lifecycle calls below reach the wrapped delegate; Expo's wrapper also forwards
    // others, such as getMainComponentName.
    super(activity, null);
    mDelegate = delegate;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    mDelegate.onCreate(savedInstanceState);
  }

  @Override
  public void onResume() {
    mDelegate.onResume();
  }

  @Override
  public void onPause() {
    mDelegate.onPause();
  }

  @Override
  public void onDestroy() {
    mDelegate.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    mDelegate.onNewIntent(intent);
  }
}
