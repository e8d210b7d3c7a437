package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers the GooglePayButtonImageManager view manager with React Native; it adds no native modules.
 */
class GooglePayButtonImagePackage : ReactPackage {

    override fun createViewManagers(context: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf(GooglePayButtonImageManager())
    }

    override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf()
    }
}
