/*
 * Sets up the process-wide React Native host and runs native SDK setup when the app starts. The
 * host combines autolinked packages with eight app packages and uses Hermes, without the new
 * architecture or developer support. onCreate loads native libraries through SoLoader, then
 * configures the config SDK through initPart11SDK, then sets up WebView, Branch and Expo lifecycle
 * dispatch. initPart11SDK picks staging or production settings from substrings of the package
 * name.
 */
package com.norbetia

import android.app.Application
import android.content.res.Configuration
import android.util.Log
import android.webkit.WebView
import com.ixmeto.rtd.enabler.AndroidConfigManager
import com.ixmeto.rtd.enabler.ConfigManager
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.PackageList
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ReactNativeHostWrapper
import io.branch.rnbranch.RNBranchModule
import java.util.HashMap

class MainApplication : Application(), ReactApplication {
  
  override val reactNativeHost: ReactNativeHost =
      ReactNativeHostWrapper(
          this,
          object : DefaultReactNativeHost(this) {
            override fun getPackages(): List<ReactPackage> {
              // Adds the app's own native packages after the autolinked ones so JavaScript can
              // reach the payment, NFC and Google Pay button modules.
              val packages = PackageList(this).packages.apply {
                add(NFCPackage())
                add(Pay360Package())
                add(PayPalPackage())
                add(BraintreeDevicePackage())
                add(RailHoloPackage())
                add(GooglePayPackage())
                add(GooglePayButtonImagePackage())
                add(GooglePayLightButtonImagePackage())
              }

              return packages
            }

            override fun getJSMainModuleName(): String = "index"

            // With developer support off, the JavaScript bundle is loaded from the app rather than
            // from a dev server.
            override fun getUseDeveloperSupport(): Boolean = false

            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
          })

  override val reactHost: ReactHost
    get() = ReactNativeHostWrapper.createReactHost(applicationContext, reactNativeHost)

  override fun onCreate() {
    super.onCreate()
    // Must run before any React Native native library is loaded, so it comes first.
    SoLoader.init(this, OpenSourceMergedSoMapping)

    initPart11SDK()



    // Turns off remote debugging of WebView content for the whole process.
    WebView.setWebContentsDebuggingEnabled(false)

    RNBranchModule.enableLogging()
    RNBranchModule.getAutoInstance(this)
    ApplicationLifecycleDispatcher.onApplicationCreate(this)
    
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    ApplicationLifecycleDispatcher.onConfigurationChanged(this, newConfig)
  }

  private  fun initPart11SDK() {
    Log.d("OTRL","initPart11SDK")
    val map = HashMap<String, String>()
    val packageName: String = this.getPackageName()
    var downloadURL: String?
    if (packageName.contains(".dev")) {
      downloadURL = STAGING_DOWNLOAD_URL
    } else {
      downloadURL = PRODUCTION_DOWNLOAD_URL
    }
    map.put("DOWNLOAD_URL", downloadURL)

    // DEVICE_ID is added only when the package name contains one of the four listed substrings;
    // other builds send only DOWNLOAD_URL.
    if (packageName.contains("gatwick") || packageName.contains("greatnorthern") || packageName.contains("southern") || packageName.contains("thameslink")) {
      map.put("DEVICE_ID", "rsp-demo-operator")
    }

    val isCompliance: Boolean = false
    // Compliance mode is passed as false along with the settings map.
    AndroidConfigManager.initialise(this, map, isCompliance);

    // Test mode is turned off after setup, and the platform and build version read back from
    // ConfigManager are logged.
    ConfigManager.getInstance().setTestMode(false)
    Log.d("OTRL", "Platform: " + ConfigManager.getInstance().getPlatform()
            + ", Build ID: " + ConfigManager.getInstance().getSoftwareBuildVersion());
  }

  companion object {
    private const val PRODUCTION_DOWNLOAD_URL: String = "https://rtda-certauth.seft.ixmeto.com/isas/download"
    private const val STAGING_DOWNLOAD_URL: String = "https://rtda-certauth.staging.seft.ixmeto.com/isas/download"
  }
}
