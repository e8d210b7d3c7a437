// Stand-in for React Native's com.facebook.react.defaults.DefaultReactActivityDelegate: the
// delegate with the Fabric switch. The stand-in renders no Fabric, so it is the plain delegate.
package com.facebook.react.defaults;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

public class DefaultReactActivityDelegate extends ReactActivityDelegate {
  public DefaultReactActivityDelegate(
      ReactActivity activity, String mainComponentName, boolean fabricEnabled) {
    super(activity, mainComponentName);
  }
}
