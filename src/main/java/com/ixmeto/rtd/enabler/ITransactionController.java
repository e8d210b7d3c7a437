package com.ixmeto.rtd.enabler;

import com.ixmeto.rtd.enabler.callback.ITransactionControllerCallback;
import com.ixmeto.rtd.enabler.types.request.ActivateStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.AddSTRRequest;
import com.ixmeto.rtd.enabler.types.request.AddStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeductSTRRequest;
import com.ixmeto.rtd.enabler.types.request.DeductStoredUseRequest;
import com.ixmeto.rtd.enabler.types.request.DeleteProductRequest;
import com.ixmeto.rtd.enabler.types.request.LoadProductRequest;
import com.ixmeto.rtd.enabler.types.request.UpdatePassExpiryDateRequest;

/**
 * Card changes through the download server. Each call returns at once and reports through the
 * callback; only one call may run at a time, a second one throws IllegalStateException.
 */
public interface ITransactionController {

    void addStoredUse(AddStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void deductStoredUse(DeductStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void activateStoredUse(ActivateStoredUseRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void addStrValue(AddSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void deductStrValue(DeductSTRRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void deleteProduct(DeleteProductRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void loadProduct(LoadProductRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    void updatePassExpiryDate(UpdatePassExpiryDateRequest request, DownloadMode mode, ITransactionControllerCallback callback);

    /**
     * Performs the requests pending for the detected card.
     */
    void performPendingRequests(ITransactionControllerCallback callback);

    void performPendingRequests(String token, ITransactionControllerCallback callback);

    void performPendingRequests(String pendingKey, CardType cardType, ITransactionControllerCallback callback);

    void performPendingRequests(String token, String pendingKey, CardType cardType,
            ITransactionControllerCallback callback);

    /**
     * Reports the server's answer through onQueryComplete, a failure through onComplete.
     */
    void queryStatus(String transactionId, QueryMode mode, ITransactionControllerCallback callback);

    void cancelRequest(String transactionId, ITransactionControllerCallback callback);
}
