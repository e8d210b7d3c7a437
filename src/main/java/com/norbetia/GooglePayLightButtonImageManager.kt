/*
 * Registers a React Native view manager named GooglePayLightButtonImage. It matches the dark
 * variant, but each view comes from a fresh inflation of the light Google Pay button layout.
 */
package com.norbetia

import android.view.LayoutInflater
import android.view.View

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class GooglePayLightButtonImageManager : SimpleViewManager<View>() {
    override fun getName(): String {
        return REACT_CLASS
    }

    override fun createViewInstance(reactContext: ThemedReactContext): View {
        return LayoutInflater.from(reactContext)
            .inflate(R.layout.buy_with_googlepay_button_light, null)
    }

    companion object {
        private const val REACT_CLASS = "GooglePayLightButtonImage"
    }
}
