// Stand-in for React Native's com.facebook.react.ReactActivityDelegate: loads the app for its
// activity (builds the host's context on creation) and hands the activity's resume, pause, destroy
// and new intents to the host. No JavaScript renders here, so no root view is shown.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

public class ReactActivityDelegate {
  private final @Nullable Activity mActivity;

  /** mainComponentName names the JavaScript component to render; no JavaScript runs here. */
  public ReactActivityDelegate(
      @Nullable ReactActivity activity, @Nullable String mainComponentName) {
    mActivity = activity;
  }

  protected Context getContext() {
    return mActivity;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  protected ReactNativeHost getReactNativeHost() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
  }

  public void onCreate(@Nullable Bundle savedInstanceState) {
    getReactNativeHost().getReactInstanceManager();
  }

  public void onResume() {
    getReactNativeHost().getReactInstanceManager().onHostResume(mActivity);
  }

  public void onPause() {
    getReactNativeHost().getReactInstanceManager().onHostPause(mActivity);
  }

  public void onDestroy() {
    getReactNativeHost().getReactInstanceManager().onHostDestroy(mActivity);
  }

  public void onNewIntent(Intent intent) {
    getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
  }
}
