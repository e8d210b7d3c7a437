/*
 * Hosts the React Native screen and bridges native payment and NFC features to JavaScript.
 * Payments are started through payGuest or payCardToken, which build a PPOPayment with this
 * activity as its delegate. The SDK then calls cardPaymentProceedWithSuccess or
 * cardPaymentProceedWithFailure, which turn the response into a map and emit it to JavaScript
 * through sendEvent under EVENT_NAME. The isCardTokenPayment field is set at the start of each
 * payment and read in those callbacks, so each event reports the kind of payment most recently
 * started. Lifecycle overrides pass intents to Branch and turn on NFC reader mode each time the
 * activity resumes.
 */
package com.norbetia

import android.content.Intent
import android.content.res.Configuration
import android.nfc.NfcAdapter
import android.os.Bundle
import android.util.Log
import com.braintreepayments.api.googlepay.GooglePayLauncher
import com.braintreepayments.api.paypal.PayPalLauncher
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.garlario.mobilesdk.payment.PPOBillingAddress
import com.garlario.mobilesdk.payment.PPOCard
import com.garlario.mobilesdk.payment.PPOCredentials
import com.garlario.mobilesdk.payment.PPOCustomer
import com.garlario.mobilesdk.payment.PPOEnvironment
import com.garlario.mobilesdk.payment.PPOPayment
import com.garlario.mobilesdk.payment.PPOPaymentDelegate
import com.garlario.mobilesdk.payment.PPOPaymentResponse
import com.garlario.mobilesdk.payment.PPOPaymentType
import com.garlario.mobilesdk.payment.PPOTransaction
import expo.modules.ReactActivityDelegateWrapper
import io.branch.rnbranch.RNBranchModule
import java.text.DateFormat
import java.text.SimpleDateFormat
import org.devio.rn.splashscreen.SplashScreen
import org.json.JSONException

class MainActivity : ReactActivity(), PPOPaymentDelegate {
  /**
   * Set to false by payGuest and true by payCardToken before the SDK call, then copied into every
   * success and failure event; with two payments overlapping, callbacks from the first would
   * report the second one's kind.
   */
  private var isCardTokenPayment = false

  /**
   * Set up in onCreate; its result callback hands each Google Pay auth result to
   * GooglePaySharedData rather than handling it here.
   */
  lateinit var mGooglePayLauncher: GooglePayLauncher
  lateinit var mPayPalLauncher: PayPalLauncher


  override fun onCreate(savedInstanceState: Bundle?) {
    // Set the splash theme matching the night mode BEFORE onCreate.
    val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    // Any mode other than explicit night, including UI_MODE_NIGHT_UNDEFINED, falls through to the
    // light splash theme.
    when (currentNightMode) {
      Configuration.UI_MODE_NIGHT_NO -> {
        // Night mode is not active, we're using the light theme
        setTheme(R.style.LightSplashTheme)
      }
      Configuration.UI_MODE_NIGHT_YES -> {
        // Night mode is active, we're using dark theme
        setTheme(R.style.DarkSplashTheme)
      }
      else -> {
        setTheme(R.style.LightSplashTheme)
      }
    }


    SplashScreen.show(this, R.style.SplashStatusBarTheme, true);

    mGooglePayLauncher = GooglePayLauncher(
      this
    ) { paymentAuthResult ->
      Log.d("GoogleMainActivity", paymentAuthResult.toString() )
      GooglePaySharedData.deliverGooglePayPaymentAuthResult(paymentAuthResult)
    }

    mPayPalLauncher = PayPalLauncher()

    // Passing null means the framework does not restore saved instance state, so the activity
    // always starts fresh.
    super.onCreate(null)
  }

  /**
   * Emits through the JS device event emitter; if no React context exists yet, the safe calls drop
   * the event without error.
   */
  private fun sendEvent(eventName: String,  params: WritableMap) {
    val reactContext = reactNativeHost.reactInstanceManager.currentReactContext

    reactContext
            ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            ?.emit(eventName, params)
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "NorbeTia"

  override fun onStart() {
    super.onStart()
    try {
      // Hands the launch intent's data URI to Branch; an IllegalStateException from Branch is
      // logged and does not stop the activity from starting.
      if (intent != null)
        RNBranchModule.initSession(intent.data, this)
    } catch (e: IllegalStateException) {
      Log.d("OTRL", "init Branch SDK failed")
    }
  }

  /**
   * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
   * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    // The inner default delegate takes the Fabric setting from DefaultNewArchitectureEntryPoint,
    // and the Expo wrapper wraps it.
    return ReactActivityDelegateWrapper(
        this,
      false,
      DefaultReactActivityDelegate(
          this,
          mainComponentName,
          DefaultNewArchitectureEntryPoint.fabricEnabled
      ))
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)

    if (intent != null) {
      // Lets Branch handle links that arrive while the activity is already running.
      RNBranchModule.onNewIntent(intent)
    }
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onResume() {
    super.onResume()
    // Reader mode is switched on again each time the activity returns to the foreground.
    resetReaderMode()
  }

  //region Pay360 SDK

  fun payGuest(
    token: String?,
    installationId: String?,
    isProduction: Boolean,
    cardPan: String?,
    amount: Double,
    merchantRef: String,
    cardHoldername: String,
    cvv: String,
    expiry: String,
    email: String,
    phone: String,
    line1: String?,
    line2: String?,
    line3: String?,
    town: String?,
    postCode: String?,
    country: String,
    transactionRef: String?,
  ) {
    // Marks the payment as a guest card payment before any SDK callback can fire.
    isCardTokenPayment = false

    // isProduction picks the production environment; false sends the payment to the testing
    // environment.
    val credentials = PPOCredentials(
      token,
      installationId,
      if (isProduction) PPOEnvironment.PPOEnvironmentProduction else PPOEnvironment.PPOEnvironmentTesting
    )

    // The currency is fixed to GBP, and the transaction's merchant ref comes from transactionRef,
    // not from the merchantRef parameter.
    val transaction = PPOTransaction()
      .setCurrency("GBP")
      .setAmount(amount)
      .setTransactionDescription("Ticket Purchase")
      .setMerchantRef(transactionRef)
      .setIsRecurring("false")
      .setIsDeferred("false")

    val card = PPOCard()
      .setPan(cardPan)
      .setCv2(cvv)
      .setExpiryDate(expiry)
      .setCardHolderName(cardHoldername)

    val billingAddress = PPOBillingAddress()
      .setLine1(line1)
      .setLine2(line2)
      .setLine3(line3)
      .setCity(town)
      .setPostcode(postCode)
      .setCountryCode(country)

    val customer = PPOCustomer()
      .setEmail(email)
      .setTelephone(phone)

    // An empty merchantRef leaves the customer's merchant ref unset instead of sending an empty
    // string.
    if (merchantRef.isNotEmpty()) {
      customer.merchantRef = merchantRef
    }

    // The activity is passed both as context and as PPOPaymentDelegate, so results come back to
    // the two callbacks below.
    val payment = PPOPayment(this@MainActivity, this)
      .setCredentials(credentials)
      .setTransaction(transaction)
      .setCard(card)
      .setBillingAddress(billingAddress)
      .setCustomer(customer)
    // A JSONException is logged and reported as a failed payment.
    try {
      Log.d("OTRL", "Making payment...")
      payment.processGuestPayment()
    } catch (e: JSONException) {
      Log.d("OTRL", "Exception processGuestPayment")
      cardPaymentProceedWithFailure(PPOPaymentType.PPOPaymentTypeGuest, e.message)
    }
  }

  fun payCardToken(
    token: String?,
    installationId: String?,
    isProduction: Boolean,
    cardToken: String?,
    lastFour: String?,
    cvv: String?,
    holderName: String?,
    expiry: String?,
    customerId: String,
    amount: Double,
    email: String?,
    phone: String?,
    line1: String?,
    line2: String?,
    line3: String?,
    town: String?,
    postCode: String?,
    country: String,
    transactionRef: String?,
  ) {
    // Marks the payment as a token payment so callbacks report isCardTokenPayment true and
    // saveCard false.
    isCardTokenPayment = true

    val credentials = PPOCredentials(
      token,
      installationId,
      if (isProduction) PPOEnvironment.PPOEnvironmentProduction else PPOEnvironment.PPOEnvironmentTesting
    )

    val transaction = PPOTransaction()
      .setCurrency("GBP")
      .setAmount(amount)
      .setTransactionDescription("Ticket purchase")
      .setMerchantRef(transactionRef)
      .setIsRecurring("false")
      .setIsDeferred("false")

    // A stored token plus last four digits stands in for the full PAN used in payGuest.
    val card = PPOCard()
      .setToken(cardToken)
      .setCv2(cvv)
      .setExpiryDate(expiry)
      .setCardHolderName(holderName)
      .setLastFour(lastFour)

    val billingAddress = PPOBillingAddress()
      .setLine1(line1)
      .setLine2(line2)
      .setLine3(line3)
      .setCity(town)
      .setPostcode(postCode)
      .setCountryCode(country)

    val customer = PPOCustomer()
      .setEmail(email)
      .setTelephone(phone)

    // The customerId becomes the customer merchant ref only when non-empty, as in payGuest.
    if (customerId.isNotEmpty()) {
      customer.merchantRef = customerId
    }

    val payment = PPOPayment(this@MainActivity, this)
      .setCredentials(credentials)
      .setTransaction(transaction)
      .setCard(card)
      .setBillingAddress(billingAddress)
      .setCustomer(customer)

    try {
      Log.d("OTRL", "Making payment...")
      // A JSONException here is reported through the failure callback with the token payment type.
      payment.processTokenPayment()
    } catch (e: JSONException) {
      Log.d("OTRL", "Exception payCardToken")
      cardPaymentProceedWithFailure(PPOPaymentType.PPOPaymentTypeToken, e.message)
    }
  }

  //endregion

  override fun cardPaymentProceedWithSuccess(
    paymentType: PPOPaymentType?,
    paymentResponse: PPOPaymentResponse
  ) {
    Log.d("OTRL", "cardPaymentProceedWithSuccess")

    val params: WritableMap = Arguments.createMap()
    params.putString("name", "ON_PAYMENT_SUCCESS")
    params.putString("result", paymentResponse.processing.result)
    params.putString("status", paymentResponse.processing.status)
    // success is true only when status is exactly "SUCCESS"; a status such as "FAILED" still
    // arrives through this callback but with success false.
    params.putBoolean("success", paymentResponse.processing.status == "SUCCESS")
    params.putString("transactionId", paymentResponse.transaction.transactionId)
    params.putString("merchantRef", paymentResponse.customer.merchantRef)
    params.putString("amount", paymentResponse.transaction.amount)
    params.putString("transactionDateTime", paymentResponse.transaction.transactionTime.toString())
    params.putBoolean("isCardTokenPayment", isCardTokenPayment)

    params.putString("cardType", paymentResponse.paymentMethod.card.cardType)
    params.putString("cardScheme", paymentResponse.paymentMethod.card.cardScheme)
    // Card token fields are added only when the response has a stored method with a non-empty
    // token; otherwise JavaScript gets no cardToken key.
    if (paymentResponse.paymentMethod.storedMethod != null) {
      if(paymentResponse.paymentMethod.storedMethod.token.isNotEmpty()) {
        params.putString("cardToken", paymentResponse.paymentMethod.storedMethod.token)
        params.putString("lastFour", paymentResponse.paymentMethod.card.lastFour)
        params.putString("expiry", paymentResponse.paymentMethod.card.expiryDate)
        // saveCard is true for a guest payment that returned a token, for example a first-time
        // card, and false when paying with an existing token.
        params.putBoolean("saveCard", !isCardTokenPayment)
      }
    }

    sendEvent(EVENT_NAME, params)
  }

  override fun cardPaymentProceedWithFailure(paymentType: PPOPaymentType?, errorInfo: String?) {
    Log.d("OTRL", "cardPaymentProceedWithFailure")

    val params: WritableMap = Arguments.createMap()
    params.putString("name", "ON_PAYMENT_SUCCESS")
    // Failure events carry only success, isCardTokenPayment and the error text, with none of the
    // transaction fields.
    params.putBoolean("success", false)
    params.putBoolean("isCardTokenPayment", isCardTokenPayment)
    params.putString("error", errorInfo)

    sendEvent(EVENT_NAME, params)
  }

  //region NFC reader mode

  fun resetReaderMode() {
    // getDefaultAdapter returns null on devices without NFC, and the safe call then skips reader
    // mode.
    val adapter = NfcAdapter.getDefaultAdapter(this)
    // A null callback and null extras are passed, with flags for all five tag types, and the NDEF
    // check and platform sounds are turned off.
    adapter?.enableReaderMode(
      this,
      null,
      NfcAdapter.FLAG_READER_NFC_A
          or NfcAdapter.FLAG_READER_NFC_B
          or NfcAdapter.FLAG_READER_NFC_F
          or NfcAdapter.FLAG_READER_NFC_V
          or NfcAdapter.FLAG_READER_NFC_BARCODE
          or NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
          or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
      null
    )
  }

  //endregion

  class MainActivityDelegate(activity: ReactActivity?, mainComponentName: String?) :
    ReactActivityDelegate(activity, mainComponentName) {
    /**
     * Builds the root view with Fabric turned off, so the old renderer is used.
     */
    override fun createRootView(): ReactRootView {
      val reactRootView = ReactRootView(context)
      // The Fabric renderer is kept off.
      reactRootView.setIsFabric(false)
      return reactRootView
    }

    /**
     * Always reports concurrent root as disabled.
     */
    fun isConcurrentRootEnabled(): Boolean {
      return false
    }
  }

  companion object {
    private val DATE_FORMAT: DateFormat = SimpleDateFormat("dd/MM/yyyy")
    private val TIME_DATE_FORMAT: DateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm")
    /**
     * Success and failure payment events share this name, and JavaScript tells them apart by the
     * success flag.
     */
    private const val EVENT_NAME = "OTRL_NFC_EVENT"
  }
}
