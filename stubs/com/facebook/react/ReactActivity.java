// Stand-in for React Native's com.facebook.react.ReactActivity: the activity that hosts the React
// Native app. It is a FragmentActivity and passes its lifecycle on to its delegate.
package com.facebook.react;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * This stub extends FragmentActivity, unlike React Native's ReactActivity, which extends
 * AppCompatActivity, and it passes only create, resume, pause, destroy and new intents on to its
 * delegate.
 */
public abstract class ReactActivity extends FragmentActivity {
  private ReactActivityDelegate mDelegate;

  protected @Nullable String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  protected final ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) getApplication()).getReactNativeHost();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mDelegate = createReactActivityDelegate();
    mDelegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mDelegate.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mDelegate.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mDelegate.onDestroy();
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mDelegate.onNewIntent(intent);
  }
}
