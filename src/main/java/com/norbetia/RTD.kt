package com.norbetia

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.ixmeto.rtd.enabler.CardType
import com.ixmeto.rtd.enabler.ConfigManager
import com.ixmeto.rtd.enabler.DownloadMode
import com.ixmeto.rtd.enabler.TransactionController
import com.ixmeto.rtd.enabler.callback.IDetectCardCallback
import com.ixmeto.rtd.enabler.callback.IITSOFrameworkCallback
import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback
import com.ixmeto.rtd.enabler.types.Outcome
import com.ixmeto.rtd.enabler.types.card.CardInformation
import com.ixmeto.rtd.enabler.types.itso.Product
import com.ixmeto.rtd.enabler.types.itso.ipe.Type24
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest
import com.ixmeto.rtd.enabler.types.response.ResponseMessage
import com.ixmeto.rtd.enabler.xml.XmlConverter

/**
 * NFCModule's link to the RTD SDK. Each card tapped while detection is on is read with its
 * products; the card changes run on the last card read. Everything reaches JavaScript as an
 * OTRL_NFC_EVENT event whose "name" says what happened.
 */
class RTD(private val context: ReactApplicationContext) {
    private var card: CardInformation? = null
    private var products: List<Product> = emptyList()

    private val detection = object : IDetectCardCallback, IITSOFrameworkCallback {
        override fun onCardDetected(cardInformation: CardInformation) {
            card = cardInformation
            products = emptyList()
            ConfigManager.getInstance().itsoFrameworkInstance
                .getProducts(this, *cardInformation.directory.dirEntries.toTypedArray())
        }

        override fun onProductsRead(read: List<Product>) {
            val readCard = card ?: return
            products = read
            val params = event("ON_CARD_READ")
            params.putString("cardId", readCard.rtdId)
            params.putString("cardType", readCard.cardType.name)
            params.putString("cardXml", XmlConverter(readCard, read).generateCardXml())
            send(params)
        }

        override fun onCardRemoved(cardInformation: CardInformation) {
            val params = event("ON_CARD_REMOVED")
            params.putString("cardId", cardInformation.rtdId)
            send(params)
        }

        override fun onCardDetectionError(code: Outcome.Code) {
            val params = event("ON_CARD_ERROR")
            params.putString("error", code.name)
            send(params)
        }

        override fun onError(outcome: Outcome) {
            onCardDetectionError(outcome.code)
        }
    }

    /**
     * With mode 0 a missing card is reported at once; any other mode waits for one.
     */
    fun startNFC(mode: Int) {
        ConfigManager.getInstance().itsoFrameworkInstance.detectCard(detection, mode != 0, READER)
    }

    fun stopNFC() {
        ConfigManager.getInstance().itsoFrameworkInstance.detectCard(null, false, READER)
        card = null
        products = emptyList()
    }

    /**
     * Deducts one use from the first carnet of the last card read, named by its fares type of
     * ticket and its instance (ISAM id and ISAM sequence number). With no card read, or no carnet
     * on it, the SDK refuses the request and says why.
     */
    fun deductStoredUse() {
        val carnet = products.filterIsInstance<Type24>().firstOrNull { it.containsCarnet }
        val instance = carnet?.instanceID
        val request = DeductStoredUseRequest(
            card?.rtdId, CardType.ITSO, instance?.let { it.getISAMID() + it.getISAMSeqNum() },
            carnet?.faresTypeOfTicket, 1
        )
        TransactionController.getInstance()
            .deductStoredUse(request, DownloadMode.DOWNLOAD_SPECIFIC, outcome("ON_DEDUCT_STORED_USE"))
    }

    fun performPendingRequests() {
        TransactionController.getInstance().performPendingRequests(outcome("ON_PENDING_REQUESTS"))
    }

    private fun outcome(name: String) = object : ITransactionControllerCallback {
        override fun onComplete(outcome: Outcome) {
            val params = event(name)
            params.putString("code", outcome.code.name)
            params.putString("description", outcome.description)
            send(params)
        }

        override fun onQueryComplete(responseMessage: ResponseMessage) {
        }
    }

    private fun event(name: String): WritableMap {
        val params = Arguments.createMap()
        params.putString("name", name)
        return params
    }

    private fun send(params: WritableMap) {
        Log.d("OTRL", "RTD event: $params")
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT_NAME, params)
    }

    companion object {
        private const val EVENT_NAME = "OTRL_NFC_EVENT"

        /** The reader the SDK's NFC detection names the phone's own NFC antenna by. */
        private const val READER = "AndroidExternalReader"
    }
}
