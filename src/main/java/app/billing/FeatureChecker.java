/*
 * Checks whether the device supports one fixed billing feature once billing client setup finishes,
 * then passes the yes/no result to a callback and writes a log line through BillingLogger. The
 * constructor fixes the feature name, so every instance checks only that name. onSetupFinished
 * must be called after setup, with the client. Errors arriving through reportError go straight to
 * the same callback.
 */
package app.billing;

import android.content.Context;


import billing.callback.BillingCallback;
import billing.callback.FeatureCallback;
import billing.flow.ErrorReporter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

// проверка поддержки функции биллинг клиента на устройстве
public final class FeatureChecker implements BillingCallback {
    public final Context context;
    public final BillingLogger manager;
    public final String featureName;
    public final FeatureCallback callback;

    /**
     * The error reporter passed in is stored as the feature callback, so it receives both the
     * boolean result and any error text.
     */
    public FeatureChecker(BillingLogger manager, ErrorReporter activity, Context context) {
        this.manager = manager;
        featureName = "fff";
        this.callback = activity;
        this.context = context;
    }

    @Override
    public void onSetupFinished(BillingClient billingClient) {
        FeatureCallback callback = this.callback;
        Context context = this.context;
        BillingLogger logger = this.manager;
        if (billingClient != null) {
            boolean ok = true;
            // The client's own feature check.
            BillingResult result = billingClient.isFeatureSupported(featureName);
            String feature = featureName;
            // Only -2, the library's FEATURE_NOT_SUPPORTED code, counts as unsupported; any other
            // code, even a failure such as 6, leaves ok true and logs OK.
            if (result.getResponseCode() == -2) {
                ok = false;
            }
            // передаём результат в колбэк
            if (callback != null) {
                callback.c(ok);
            }
            if (ok) {
                String mess = feature + " isFeatureSupported OK";
                logger.getClass();
                BillingLogger.c(context, mess);
            } else {
                String mess = new StringBuilder(feature).append(" isFeatureSupported error:").append(result.getResponseCode()).append(" # ").append(BillingLogger.e(result.getResponseCode())).toString();
                logger.getClass();
                BillingLogger.c(context, mess);
            }
        } else {
            // A null client skips the check, and the callback gets this message instead of a
            // boolean.
            String str2 = "init billing client return null";
            callback.f(str2);
            logger.getClass();
            BillingLogger.c(context, str2);
        }
    }

    @Override
    public void reportError(String message) {
        FeatureCallback callback = this.callback;
        {
            callback.f(message);
        }
    }
}
