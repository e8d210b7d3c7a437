/*
 * Registers a React Native view manager named GooglePayButtonImage, whose views each come from a
 * fresh inflation of the dark Google Pay button layout.
 */
package com.norbetia

import android.view.LayoutInflater
import android.view.View

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class GooglePayButtonImageManager : SimpleViewManager<View>() {
    override fun getName(): String {
        return REACT_CLASS
    }


    override fun createViewInstance(reactContext: ThemedReactContext): View {
        // With a null parent, the layout root's own layout attributes are ignored and React sizes
        // the view.
        return LayoutInflater.from(reactContext)
            .inflate(R.layout.buy_with_googlepay_button_dark, null)
    }

    companion object {
        private const val REACT_CLASS = "GooglePayButtonImage"
    }
}
