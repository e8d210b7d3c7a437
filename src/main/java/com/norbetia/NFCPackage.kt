/*
 * Each createNativeModules call builds a new NFCModule on the given context, which React Native
 * then exposes to JavaScript.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers NFCModule with React Native; it adds no view managers.
 */
class NFCPackage : ReactPackage {

    /**
     * The package has no views, so the list is empty.
     */
    override fun createViewManagers(context: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf()
    }

    override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(NFCModule(context))
    }
}
