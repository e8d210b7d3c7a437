// Stand-in for Google Pay's AutoResolveHelper (com.google.android.gms:play-services-wallet, not
// served by any registry here): hands the outcome of the payment sheet to the activity's
// onActivityResult, on the main thread, as RESULT_OK with the payment JSON or as RESULT_CANCELED.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

public final class AutoResolveHelper {

    private static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private AutoResolveHelper() {}

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        final int resultCode = task.isSuccessful() ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        final Intent data = task.isSuccessful()
                ? new Intent().putExtra(EXTRA_PAYMENT_DATA, task.getResult().toJson()) : null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod(
                            "onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
