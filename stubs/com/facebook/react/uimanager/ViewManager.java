// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: makes the native views of
// one name that the JavaScript side renders. C is the shadow node type the real one lays views out
// with; no layout runs here.
package com.facebook.react.uimanager;

import android.view.View;
import androidx.annotation.NonNull;
import com.facebook.react.uimanager.annotations.ReactProp;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View, C> {
  public abstract @NonNull String getName();

  protected abstract @NonNull T createViewInstance(@NonNull ThemedReactContext reactContext);

  /** Makes a view, as when the JavaScript side renders a component of this name. */
  public @NonNull T createView(@NonNull ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  /** Sets props on a view, as the JavaScript side does: each reaches the @ReactProp setter of its name. */
  public void updateProperties(@NonNull T view, @NonNull Map<String, ?> props) {
    for (Method setter : getClass().getMethods()) {
      ReactProp prop = setter.getAnnotation(ReactProp.class);
      if (prop != null && props.containsKey(prop.name())) {
        try {
          setter.invoke(this, view, props.get(prop.name()));
        } catch (ReflectiveOperationException e) {
          throw new IllegalArgumentException("Cannot set prop " + prop.name(), e);
        }
      }
    }
  }
}
