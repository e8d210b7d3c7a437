package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.common.d;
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

    /**
     * Every method here is final and hands super the getProxy result in place of the caller's
     * callback, passing all other arguments through unchanged.
     */
    @Override
    public final void activateStoredUse(ActivateStoredUseRequest activateStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.activateStoredUse(activateStoredUseRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    public final void addStoredUses(AddStoredUseRequest addStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.addStoredUse(addStoredUseRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    /**
     * The request and DownloadMode are not inspected here.
     */
    @Override
    public final void addStrValue(AddSTRRequest addSTRRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.addStrValue(addSTRRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    /**
     * Same pattern as addStoredUses: a new name that forwards to the inherited deductStoredUse,
     * which stays callable without this step.
     */
    public final void deductStoredUses(DeductStoredUseRequest deductStoredUseRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.deductStoredUse(deductStoredUseRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void deductStrValue(DeductSTRRequest deductSTRRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.deductStrValue(deductSTRRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void deleteProduct(DeleteProductRequest deleteProductRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.deleteProduct(deleteProductRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void loadProduct(LoadProductRequest loadProductRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.loadProduct(loadProductRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void updatePassExpiryDate(UpdatePassExpiryDateRequest updatePassExpiryDateRequest, DownloadMode downloadMode, ITransactionControllerCallback callback) {
        super.updatePassExpiryDate(updatePassExpiryDateRequest, downloadMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    /**
     * Each performPendingRequests overload changes only the callback. The serial number, client
     * application id and card type go to the matching super overload as given.
     */
    @Override
    public final void performPendingRequests(ITransactionControllerCallback callback) {
        super.performPendingRequests(d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String cardSerialNumber, ITransactionControllerCallback callback) {
        super.performPendingRequests(cardSerialNumber, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String cardSerialNumber, CardType cardType, ITransactionControllerCallback callback) {
        super.performPendingRequests(cardSerialNumber, cardType, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void performPendingRequests(String cardSerialNumber, String clientApplicationId, CardType cardType, ITransactionControllerCallback callback) {
        super.performPendingRequests(cardSerialNumber, clientApplicationId, cardType, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    /**
     * The transaction id and QueryMode pass through unchanged, null included.
     */
    @Override
    public final void queryStatus(String transactionId, QueryMode queryMode, ITransactionControllerCallback callback) {
        super.queryStatus(transactionId, queryMode, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }

    @Override
    public final void cancelRequest(String transactionId, ITransactionControllerCallback callback) {
        super.cancelRequest(transactionId, d.initialise.getProxy(ITransactionControllerCallback.class, callback));
    }
}
