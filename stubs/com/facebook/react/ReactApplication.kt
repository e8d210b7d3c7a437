// Stand-in for React Native's com.facebook.react.ReactApplication: the application that owns the
// React Native host.
package com.facebook.react

interface ReactApplication {
  val reactNativeHost: ReactNativeHost

  val reactHost: ReactHost?
    get() = null
}
