// Stand-in for React Native's com.facebook.react.ReactRootView: the view the JavaScript side
// renders the app's main component into.
package com.facebook.react;

import android.content.Context;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private boolean mIsFabric;

  public ReactRootView(Context context) {
    super(context);
  }

  public void setIsFabric(boolean isFabric) {
    mIsFabric = isFabric;
  }
}
