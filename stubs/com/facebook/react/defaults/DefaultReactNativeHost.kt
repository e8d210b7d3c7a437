// Stand-in for React Native's com.facebook.react.defaults.DefaultReactNativeHost: the host with the
// new-architecture and JavaScript-engine switches. The stand-in host is always the bridge host
// with no JavaScript engine, so it reads neither.
package com.facebook.react.defaults

import android.app.Application
import com.facebook.react.ReactNativeHost

abstract class DefaultReactNativeHost protected constructor(application: Application) :
    ReactNativeHost(application) {
  protected open val isNewArchEnabled: Boolean
    get() = false

  protected open val isHermesEnabled: Boolean?
    get() = null
}
