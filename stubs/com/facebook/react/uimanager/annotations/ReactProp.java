// Stand-in for React Native's com.facebook.react.uimanager.annotations.ReactProp: marks the view
// manager setter that the JavaScript side's prop of that name reaches (ViewManager.updateProperties).
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
  String name();
}
