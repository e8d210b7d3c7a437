// Stand-in for React Native's com.facebook.react.defaults.DefaultNewArchitectureEntryPoint: the
// new architecture is never loaded here, so Fabric stays off.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  val fabricEnabled: Boolean = false
}
