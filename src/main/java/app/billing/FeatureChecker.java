package app.billing;

import android.content.Context;

import androidx.datastore.preferences.protobuf.k_2;
import androidx.datastore.preferences.protobuf.p_2;

import billing.callback.BillingCallback;
import billing.callback.FeatureCallback;
import billing.flow.ErrorReporter;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.f_2;
import com.google.android.gms.internal.play_billing.zzb;

// проверка поддержки функции биллинг клиента на устройстве
public final class FeatureChecker implements BillingCallback {
    /**
     * Runs when billing setup finishes, checks whether the client supports the feature named by
     * featureName, and passes the boolean outcome to the callback and the log.
     */
    public final Context context;
    public final BillingLogger manager;
    public final String featureName;
    public final FeatureCallback callback;

    public FeatureChecker(BillingLogger manager, ErrorReporter activity, Context context) {
        this.manager = manager;
        // Fixed here, so only the "fff" case in onSetupFinished is ever taken.
        featureName = "fff";
        this.callback = activity;
        this.context = context;
    }

    @Override
    public void onSetupFinished(p_2 billingClient) {
        FeatureCallback callback = this.callback;
        Context context = this.context;
        BillingLogger logger = this.manager;
        // A null client skips the check entirely. The callback gets a message through f instead of
        // a boolean through c.
        if (billingClient != null) {
            boolean ok;
            f_2 result;
            // Assumes the only implementation handed in is c_2. Any other type throws
            // ClassCastException.
            c_2 clientImpl = (c_2) billingClient;
            boolean ready = clientImpl.R();
            String feature = featureName;
            if (ready) {
                // Every branch below overwrites this value. It only exists so the variable is
                // definitely assigned.
                f_2 _result = f0_2.a;
                boolean ok_true;
                // Each case returns f0_2.i when the client's matching flag is set, otherwise a
                // case-specific result. It then reports two case-specific codes plus that result
                // through a0.
                switch (feature) {
                    case "subscriptions":
                        ok_true = true;
                        if (clientImpl.i) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.l;
                        }
                        clientImpl.a0(9, 2, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "subscriptionsUpdate":
                        ok_true = true;
                        if (clientImpl.j) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.m;
                        }
                        clientImpl.a0(10, 3, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "priceChangeConfirmation":
                        ok_true = true;
                        if (clientImpl.m) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.n;
                        }
                        clientImpl.a0(35, 4, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "aaa":
                        ok_true = true;
                        if (clientImpl.q) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.o;
                        }
                        clientImpl.a0(31, 6, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "bbb":
                        ok_true = true;;
                        if (clientImpl.o) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.s;
                        }
                        clientImpl.a0(30, 5, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "ccc":
                        ok_true = true;
                        if (clientImpl.r) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.p;
                        }
                        clientImpl.a0(19, 8, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "ddd":
                        ok_true = true;
                        if (clientImpl.p) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.q;
                        }
                        clientImpl.a0(21, 7, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "eee":
                        ok_true = true;
                        if (clientImpl.r) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.p;
                        }
                        clientImpl.a0(61, 9, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "fff":
                        ok_true = true;
                        if (clientImpl.s) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.r;
                        }
                        clientImpl.a0(20, 10, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "ggg":
                        ok_true = true;
                        if (clientImpl.t) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.v;
                        }
                        clientImpl.a0(32, 11, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "hhh":
                        ok_true = true;
                        if (clientImpl.t) {
                            _result = f0_2.i;;
                        } else {
                            _result = f0_2.w;
                        }
                        clientImpl.a0(33, 12, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "iii":
                        ok_true = true;
                        if (clientImpl.v) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.y;
                        }
                        clientImpl.a0(60, 13, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "jjj":
                        ok_true = true;
                        if (clientImpl.w) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.z;
                        }
                        clientImpl.a0(66, 14, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    case "kkk":
                        ok_true = true;
                        if (clientImpl.x) {
                            _result = f0_2.i;
                        } else {
                            _result = f0_2.t;
                        }
                        clientImpl.a0(103, 18, _result);
                        result = _result;
                        ok = ok_true;
                        break;
                    // Unknown names are logged and get f0_2.u. ok is still set here, so only the
                    // -2 check below can clear it.
                    default:
                        zzb.zzk("BillingClient", "Unsupported feature: ".concat(feature));
                        ok_true = true;
                        _result =  f0_2.u;
                        clientImpl.a0(34, 1, _result);
                        result =  _result;
                        ok = ok_true;
                        break;
                }
            } else {
                // A client that is not ready always gives f0_2.j. Its code decides whether it goes
                // to Y as a failure entry or to Z.
                com.android.billingclient.api.f_2 result_false = f0_2.j;
                boolean result_bool = true;
                if (result_false.a != 0) {
                    clientImpl.Y(d0_2.a(2, 5, result_false));
                } else {
                    clientImpl.Z(d0_2.c(5));
                }
                result = result_false;
                ok = result_bool;
            }
            // This is the only place ok becomes false. Any other nonzero code, including the
            // unsupported or not-ready results, still reports true to the callback.
            if (result.a == -2) {
                ok = false;
            }
            // передаём результат в колбэк
            if (callback != null) {
                callback.c(ok);
            }
            if (ok) {
                String mess = feature + " isFeatureSupported OK";
                // BillingLogger.c is called statically. getClass only makes a null manager throw
                // NullPointerException here, as it would with an instance call.
                logger.getClass();
                BillingLogger.c(context, mess);
            } else {
                // Gives, for example, "fff isFeatureSupported error:-2 # " followed by the text
                // BillingLogger.e returns for -2.
                String mess = k_2.c(feature, " isFeatureSupported error:").append(result.a).append(" # ").append(BillingLogger.e(result.a)).toString();
                logger.getClass();
                BillingLogger.c(context, mess);
            }
        } else {
            String str2 = "init billing client return null";
            // The callback is not null-checked on this path, unlike the success path at c.
            callback.f(str2);
            logger.getClass();
            BillingLogger.c(context, str2);
        }
    }

    /**
     * Forwards the message to the callback's f, the same channel used for a null client.
     */
    @Override
    public void reportError(String message) {
        FeatureCallback callback = this.callback;
        {
            callback.f(message);
        }
    }
}
