// Stand-in for com.facebook.react.PackageList, the class React Native's autolinking generates: it
// lists the packages of the linked React Native libraries. None are linked here.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
