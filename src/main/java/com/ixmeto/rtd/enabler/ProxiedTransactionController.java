/*
 * Intercepts each request-submitting method of TransactionController: product load and delete,
 * stored-use and STR changes, pass expiry updates, pending-request runs, status queries and
 * cancellation. Each one replaces the caller's callback with
 * OrientationUtils.getProxy(ITransactionControllerCallback.class, callback) and then calls the
 * same superclass method. Requests, download and query modes, transaction ids and card details
 * reach the superclass untouched, so the superclass reports to the proxy rather than to the
 * caller's object. The class holds no state, so calls may come in any order.
 */
package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.common.OrientationUtils;
import com.ixmeto.rtd.enabler.types.request.ActivateStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;

/**
 * Wraps the supplied callbacks in proxies before handing them to the controller.
 */
final class ProxiedTransactionController extends TransactionController {

    @Override
    public final void activateStoredUse(ActivateStoredUseRequest activateStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // The class literal names the interface, so the proxy's type fits the callback parameter
        // of super.activateStoredUse; getProxy is called with no null check, unlike detectCard in
        // ProxiedITSOFramework.
        super.activateStoredUse(activateStoredUseRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void addStoredUse(AddStoredUseRequest addStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // Only the third argument changes; addStoredUseRequest and downloadMode are the caller's
        // own objects.
        super.addStoredUse(addStoredUseRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void addStrValue(AddSTRRequest addSTRRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // The AddSTRRequest goes on as the same instance the caller built, with only its callback
        // proxied.
        super.addStrValue(addSTRRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void deductStoredUse(DeductStoredUseRequest deductStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // Same wrapping as addStoredUse, for the deduction request.
        super.deductStoredUse(deductStoredUseRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void deductStrValue(DeductSTRRequest deductSTRRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // The DeductSTRRequest and downloadMode go to the superclass as received.
        super.deductStrValue(deductSTRRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void deleteProduct(DeleteProductRequest deleteProductRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // The delete request passes through as is, with the callback wrapped.
        super.deleteProduct(deleteProductRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void loadProduct(LoadProductRequest loadProductRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // The load request and mode pass through unchanged, with the callback wrapped.
        super.loadProduct(loadProductRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void updatePassExpiryDate(UpdatePassExpiryDateRequest updatePassExpiryDateRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        // The expiry-date request passes through untouched.
        super.updatePassExpiryDate(updatePassExpiryDateRequest, downloadMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(ITransactionControllerCallback callback) {
        // Each performPendingRequests overload forwards to the superclass overload with the same
        // parameter list, so the caller's choice of variant is kept and each call wraps its own
        // callback.
        super.performPendingRequests(OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String cardSerialNumber, ITransactionControllerCallback callback) {
        // cardSerialNumber goes to the superclass as given, null included.
        super.performPendingRequests(cardSerialNumber, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String cardSerialNumber, CardType cardType, ITransactionControllerCallback callback) {
        // cardSerialNumber and cardType are forwarded in their original order.
        super.performPendingRequests(cardSerialNumber, cardType, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String cardSerialNumber, String clientApplicationId, CardType cardType, ITransactionControllerCallback callback) {
        // Four arguments are forwarded in the same order, with only the callback replaced.
        super.performPendingRequests(cardSerialNumber, clientApplicationId, cardType, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void queryStatus(String transactionId, QueryMode queryMode, ITransactionControllerCallback callback) {
        // transactionId and queryMode are forwarded as given; only the callback is wrapped.
        super.queryStatus(transactionId, queryMode, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void cancelRequest(String transactionId, ITransactionControllerCallback callback) {
        // The cancel call uses the same transactionId and a proxied callback.
        super.cancelRequest(transactionId, OrientationUtils.getProxy(ITransactionControllerCallback.class, callback));
    }
}
