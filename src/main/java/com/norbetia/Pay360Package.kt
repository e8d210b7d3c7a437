/*
 * Each createNativeModules call builds a new Pay360Module on the given context. createViewManagers
 * returns an empty list because nothing here draws UI.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers Pay360Module with React Native; it adds no view managers.
 */
class Pay360Package : ReactPackage {

    override fun createViewManagers(context: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf()
    }

    override fun createNativeModules(context: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(Pay360Module(context))
    }
}
