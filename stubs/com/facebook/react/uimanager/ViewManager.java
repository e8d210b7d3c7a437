// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes the native views of
// one name that the JavaScript side renders. C is the shadow node type the real one lays views out
// with; no layout runs here.
package com.facebook.react.uimanager;

import android.view.View;
import androidx.annotation.NonNull;

public abstract class ViewManager<T extends View, C> {
  public abstract @NonNull String getName();

  protected abstract @NonNull T createViewInstance(@NonNull ThemedReactContext reactContext);

  /** Makes a view, as when the JavaScript side renders a component of this name. */
  public @NonNull T createView(@NonNull ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }
}
