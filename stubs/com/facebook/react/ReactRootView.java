// Stand-in for React Native's com.facebook.react.ReactRootView: the view the JavaScript side
// renders the app's main component into.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  public ReactRootView(Context context) {
    super(context);
  }

  /** Fabric is React Native's renderer; no JavaScript renders here. */
  public void setIsFabric(boolean isFabric) {}
}
