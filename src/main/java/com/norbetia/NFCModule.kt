/*
 * Exposes NFC controls to JavaScript over the React Native bridge. getInfo reads the platform and
 * build version from the ConfigManager singleton and returns them through callbacks. The start,
 * stop, deduct and pending-request calls forward to one shared RTD instance. Those forwarding
 * calls catch IllegalStateException, log it and swallow it, so JavaScript gets no error back from
 * them.
 */
package com.norbetia

import android.util.Log
import android.widget.Toast
import com.ixmeto.rtd.enabler.AndroidConfigManager
import com.ixmeto.rtd.enabler.ConfigManager
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class NFCModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    companion object {
        /**
         * Held in the companion object, so one RTD is shared by every module instance. Each
         * construction replaces it with one built on that instance's context.
         */
        private lateinit var rtd: RTD

        private const val DURATION_SHORT_KEY = "SHORT"
        private const val DURATION_LONG_KEY = "LONG"
    }

    // platform and build version
    
    protected var platform: String = "wrong platform"
    /**
     * getInfo returns these defaults until it first runs with an attached activity. After that it
     * keeps the last values read, even on later calls made with no activity.
     */
    protected var buildVersion: String = "wrong build version"

    init {
        rtd = RTD(context)
    }

    override fun getName(): String {
        return "NFCModule"
    }

    /**
     * JavaScript reads these as NFCModule.SHORT and NFCModule.LONG, holding the integer Toast
     * duration constants.
     */
    override fun getConstants(): Map<String, Any> {
        val constants: MutableMap<String, Any> = HashMap()
        constants[DURATION_SHORT_KEY] = Toast.LENGTH_SHORT
        constants[DURATION_LONG_KEY] = Toast.LENGTH_LONG
        return constants
    }

    @ReactMethod
    fun getInfo(errorCallback: Callback, successCallback: Callback) {
        try {
            val currentActivity = currentActivity

            if (currentActivity != null) {
                val application = currentActivity.application
                // Initialisation with the application runs on every getInfo call. Test mode is
                // then switched off before the singleton is read.
                AndroidConfigManager.initialise(application)
                ConfigManager.getInstance().setTestMode(false)

                platform = ConfigManager.getInstance().platform
                buildVersion = ConfigManager.getInstance().softwareBuildVersion
            }

            // Success is reported even when no activity is attached, with the defaults or the
            // previously read values.
            successCallback.invoke(platform, buildVersion)

        } catch (e: Exception) {
            // Any exception is reduced to the single string "Error"; its type and message are not
            // passed on.
            errorCallback.invoke("Error")
        }
    }

    @ReactMethod
    fun startNFC(name: String, mode: Int) {
        try {
            Log.d("OTRL", "startNFC: $name, mode: $mode")

            // Only IllegalStateException is caught here, so other exceptions from these two calls
            // leave the method.
            AndroidConfigManager.startDetection(currentActivity)
            rtd.startNFC(mode)

        } catch (e: IllegalStateException) {
            Log.d("OTRL", "startNFC failed")
        }
    }

    @ReactMethod
    fun stopNFC(name: String) {
        try {
            Log.d("OTRL", "stopNFC: $name")
            val activity = currentActivity
            // With no activity attached, there is no detection or reader mode to reset.
            if (activity != null) {
                AndroidConfigManager.stopDetection(activity)
                (activity as MainActivity).resetReaderMode()
            }
            // The RTD stop runs whether or not an activity was attached.
            rtd.stopNFC()

        } catch (e: IllegalStateException) {
            Log.d("OTRL", "stopNFC failed")
        }
    }

    @ReactMethod
    fun deductStoredUse(productId: String) {
        try {
            Log.d("OTRL", "deductStoredUse: $productId")

            rtd.deductStoredUse()

        } catch (e: IllegalStateException) {
            Log.d("OTRL", "deductStoredUse failed")
        }
    }

    @ReactMethod
    fun performPendingRequests() {
        try {
            Log.d("OTRL", "performPendingRequests")

            rtd.performPendingRequests()

        } catch (e: IllegalStateException) {
            Log.d("OTRL", "performPendingRequests failed")
        }
    }

    /**
     * These empty methods satisfy React Native's NativeEventEmitter, which calls addListener and
     * removeListeners on the modules it wraps.
     */
    @ReactMethod
    fun addListener(eventName: String?) {

    }

    @ReactMethod
    fun removeListeners(count: Int?) {

    }

}
