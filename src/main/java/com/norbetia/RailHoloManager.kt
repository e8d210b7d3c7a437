/*
 * Exposes the inflated hologram layout to React Native as the RailHolo component, and repaints one
 * view inside it whenever JavaScript sets railcardCode.
 */
package com.norbetia

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * Registers the railcard hologram layout as a native view. Its colour follows the railcard code
 * that JavaScript sets; an unknown code leaves it clear.
 */
class RailHoloManager : SimpleViewManager<View>() {
    /**
     * React Native matches this string against the component name that JavaScript asks for.
     */
    override fun getName(): String {
        return "RailHolo"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): View {
        return LayoutInflater.from(reactContext).inflate(R.layout.railcard_rail_holo, null)
    }

    @ReactProp(name = "railcardCode")
    fun setRailcardCode(view: View, railcardCode: String?) {
        // Matching is exact and case-sensitive, and a null code also falls to else. For example,
        // FAM picks drc_FAM, which getColor then resolves, while fam gives transparent.
        val colour = when (railcardCode) {
            "2TR" -> R.color.drc_2TR
            "FAM" -> R.color.drc_FAM
            "NEW" -> R.color.drc_NEW
            "SRN" -> R.color.drc_SRN
            "TST" -> R.color.drc_TST
            "TSU" -> R.color.drc_TSU
            "YNG" -> R.color.drc_YNG
            else -> null
        }
        // findViewById also checks the root itself; if no view carries the id, the safe call skips
        // the repaint without error.
        view.findViewById<View>(R.id.railcard_rail_holo)
            ?.setBackgroundColor(if (colour == null) Color.TRANSPARENT else view.context.getColor(colour))
    }
}
