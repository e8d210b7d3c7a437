// Stand-in for React Native's com.facebook.react.ReactHost: the new-architecture host. The app
// runs the bridge host (ReactNativeHost, isNewArchEnabled false), so nothing is asked of it.
package com.facebook.react;

public interface ReactHost {}
