// Stand-in for React Native's com.facebook.react.bridge.ReactApplicationContext: the React context
// built on the application, the one every package's modules and view managers are given.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
  }
}
