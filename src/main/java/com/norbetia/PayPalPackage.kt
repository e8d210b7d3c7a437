/*
 * Registers PayPalModule with React Native. Each request for native modules builds one new
 * PayPalModule on the given context, and the package supplies no view managers.
 */
package com.norbetia

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class PayPalPackage : ReactPackage {

    override fun createViewManagers(context: ReactApplicationContext): MutableList<ViewManager<*, *>> {
        return mutableListOf()
    }

    override fun createNativeModules(context: ReactApplicationContext): MutableList<PayPalModule> {
        val modules = mutableListOf<PayPalModule>()
        modules.add(PayPalModule(context))
        return modules
    }

}
